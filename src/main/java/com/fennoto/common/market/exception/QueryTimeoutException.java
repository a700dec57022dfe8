package com.fennoto.common.market.exception;

import com.fennoto.common.market.model.MainModel;

/** Thrown when a request model is still pending after the wait time. */
public class QueryTimeoutException extends Exception {
    private final MainModel model;

    public QueryTimeoutException(MainModel model) {
        super("query timeout");
        this.model = model;
    }

    public MainModel getModel() {
        return model;
    }
}
