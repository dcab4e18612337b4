package com.prirolix.banner.indicator;

/** How a CircleIndicator draws: dot colours and whether the banner hosts it. */
public class IndicatorConfig {
    /** Colour resource of the other dots; 0 for the default grey. */
    public int g;
    /** Colour resource of the current slide's dot; 0 for the default white. */
    public int h;
    /** True when the banner adds the indicator over its pages. */
    public boolean j;
    public int count;
    public int currentPosition;
}
