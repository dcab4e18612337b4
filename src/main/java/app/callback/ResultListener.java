package app.callback;

import java.util.List;

/** Told whenever the state of the factory-test items changes, with the whole item list. */
public interface ResultListener {
    void onItemsChanged(List items);
}
