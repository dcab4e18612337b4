/*
 * A Credentials type with no members, marked deprecated.
 */
package oss.auth;

@Deprecated
public final class LegacyCredentials implements Credentials {
}
