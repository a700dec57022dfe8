/*
 * Serializable base that gives its subclasses an errMsg field and a result string field.
 */
package com.fennoto.cjs.trade.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String errMsg;

    public String result;

}
