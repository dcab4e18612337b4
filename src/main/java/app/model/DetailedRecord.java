/*
 * Extends TextureRenderView with a single public detail string.
 */
package app.model;

public final class DetailedRecord extends TextureRenderView {
    public String detail;

}
