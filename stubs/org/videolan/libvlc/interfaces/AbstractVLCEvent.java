// Stand-in for libVLC's interfaces.AbstractVLCEvent (served, but its native core ends the JVM): the base of
// player events, carrying the event type.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;

    protected AbstractVLCEvent(int type) {
        this.type = type;
    }
}
