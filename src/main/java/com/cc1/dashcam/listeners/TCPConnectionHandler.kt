package com.cc1.dashcam.listeners

import com.cc1.dashcam.model.TCPConnection

/**
 * Gives callers access to a TCPConnection, which may be null.
 */
interface TCPConnectionHandler {
    fun getTcpClient(): TCPConnection?

}
