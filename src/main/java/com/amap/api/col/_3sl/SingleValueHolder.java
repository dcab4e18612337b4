package com.amap.api.col._3sl;

/**
 * A one-slot holder. The camera's holder (kind 4) carries the active camera side, "back" or
 * "front", as reported by the device.
 */
public final class SingleValueHolder {

    public final int kind;

    public Object value;

    public SingleValueHolder(int kind) {
        this.kind = kind;
    }
}
