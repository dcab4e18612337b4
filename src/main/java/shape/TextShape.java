package shape;

/** A line of text for ArcDrawer, centred on x with its baseline on y. */
public class TextShape {
    public String text;
    public float fontSize;
    public int fontColor;
    public int strokeColor;
    public float x;
    public float y;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
