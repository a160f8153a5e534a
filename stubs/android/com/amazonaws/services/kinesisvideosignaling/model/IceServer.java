/*
 * Stands in for IceServer of the Kinesis Video signaling SDK (not served): one TURN server of a
 * GetIceServerConfig answer, as KinesisStreamHelper reads it.
 */
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.List;

public class IceServer {

    private String username;
    private String password;
    private Integer ttl;
    private List<String> uris;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }
}
