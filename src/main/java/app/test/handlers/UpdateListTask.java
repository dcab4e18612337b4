/*
 * UI-thread task that replaces the test adapter's items with a given list and notifies the
 * adapter. The adapter's list is created on first use, then cleared and refilled in place, so the
 * items are copied in rather than the caller's list being assigned. A null list leaves the adapter
 * unchanged.
 */
package app.test.handlers;

import java.util.LinkedList;
import java.util.List;

import adapter.TestListAdapter;

public final class UpdateListTask implements Runnable {

    public final List items;
    public final ListCallback owner;

    public UpdateListTask(ListCallback owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        TestListAdapter adapter = this.owner.activity.testAdapter;
        List items = this.items;
        if (items != null) {
            if (adapter.items == null) {
                adapter.items = new LinkedList<>();
            }
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
