package com.fennoto.common.market.model;

import java.util.Vector;

public class BrokerList extends MainModel {
    public String reqStockCode;
    public Vector<Broker> brokers = new Vector<Broker>();

    /** Appends one Broker per code, zero codes included, in order. */
    public void addBrokers(int[] codes) {
        for (int code : codes) {
            Broker b = new Broker();
            b.brokerCode = code;
            brokers.add(b);
        }
    }
}
