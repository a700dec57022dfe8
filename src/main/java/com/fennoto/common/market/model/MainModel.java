package com.fennoto.common.market.model;

import java.io.Serializable;

/** Base of every market request/reply model: state 0 = pending, 1 = filled, other = error. */
public class MainModel implements Serializable {
    public int state;
    public int protocal;
}
