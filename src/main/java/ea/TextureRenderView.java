package ea;

import geometry.ScreenPoint;

/**
 * The GPS track line for ArcDrawer. points are relative to center with y pointing up, so a point
 * (px, py) is drawn at (center.x + px, center.y - py).
 */
public class TextureRenderView {
    public ScreenPoint[] points;
    public float strokeWidth;
    public int color;
    public ScreenPoint center;
}
