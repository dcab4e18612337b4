package listener;

/** Marks the album grid's item-click handler (the adapter hands it to each row holder). */
public interface ItemClickListener {
}
