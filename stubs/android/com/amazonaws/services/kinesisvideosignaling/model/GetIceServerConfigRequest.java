/*
 * Stands in for GetIceServerConfigRequest of the Kinesis Video signaling SDK (not served): the
 * channel ARN and client id that AWSKinesisVideoSignalingClient.getIceServerConfig sends.
 */
package com.amazonaws.services.kinesisvideosignaling.model;

import com.amazonaws.AmazonWebServiceRequest;

/**
 * Lacks the SDK's Service and Username fields.
 */
public class GetIceServerConfigRequest extends AmazonWebServiceRequest {

    private String channelARN;
    private String clientId;

    public String getChannelARN() {
        return channelARN;
    }

    public GetIceServerConfigRequest withChannelARN(String channelARN) {
        this.channelARN = channelARN;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public GetIceServerConfigRequest withClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
