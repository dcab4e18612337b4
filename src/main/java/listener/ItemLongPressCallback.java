package listener;

/** Marks the album grid's item long-press handler. */
public interface ItemLongPressCallback {
}
