/*
 * Serializable holder of one broker code, filled by BrokerList.addBrokers.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

public class Broker implements Serializable {
    public int brokerCode;
}
