package com.fennoto.common.market.model;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    public String serverName, serverIp;
    public int serverPort, realTime;

    @Override
    public String toString() {
        return serverName;
    }
}
