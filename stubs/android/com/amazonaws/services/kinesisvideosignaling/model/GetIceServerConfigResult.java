/*
 * Stands in for GetIceServerConfigResult of the Kinesis Video signaling SDK (not served): the ICE
 * servers read from the GetIceServerConfig answer.
 */
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.List;

public class GetIceServerConfigResult {

    private List<IceServer> iceServerList;

    public List<IceServer> getIceServerList() {
        return iceServerList;
    }

    public void setIceServerList(List<IceServer> iceServerList) {
        this.iceServerList = iceServerList;
    }
}
