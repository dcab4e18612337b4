package oss.auth;

/**
 * Marker type of the OSS credential providers; it declares nothing.
 */
public interface Credentials {
}
