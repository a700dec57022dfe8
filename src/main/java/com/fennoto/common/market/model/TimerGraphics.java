package com.fennoto.common.market.model;

import java.util.Vector;

public class TimerGraphics extends MainModel {
    public String reqCode;
    public int reqType, reqParam, reqMax, date, time;
    public float prvClosePrice;
    /** Session start/end pairs in HHMMSS. */
    public int[] timeRange;
    public Vector<TimerGraphicsChildren> subList = new Vector<TimerGraphicsChildren>();
}
