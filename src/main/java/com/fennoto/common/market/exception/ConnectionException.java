package com.fennoto.common.market.exception;

/** Thrown when a socket to a market or trade server cannot be opened. */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
