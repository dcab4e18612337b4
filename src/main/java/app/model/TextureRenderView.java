package app.model;

/**
 * Base of the OSS upload result DetailedRecord; it adds no members.
 */
public class TextureRenderView {
}
