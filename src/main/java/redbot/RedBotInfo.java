package redbot;

/**
 * The newer app version behind the red dots: its version code, the package it was checked for and
 * its version name (stored by the home screen as "count:key:version").
 */
public final class RedBotInfo {
    public int count;
    public String key;
    public String version;
}
