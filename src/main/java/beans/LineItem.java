package beans;

/** One entry of the album's directory tab row. */
public class LineItem {
    /** Text shown on the tab. */
    public String name;
    /** Folder name sent with the tab-click message. */
    public String dirName;
    public boolean selected;
}
