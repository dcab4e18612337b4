/*
 * Interface for any source that supplies the current list of TimeRecord test items.
 */
package app.test.handlers;

import items.TimeRecord;

import java.util.List;

public interface ItemProvider {

    List<TimeRecord> getItems();
}
