package com.cc1.dashcam.services

import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils

internal suspend fun UploadService<*>.sendLocationData(data: String, locationData: LocationTracker.LocationData) {
    // Data is stored locally when there is no client, no network or no open connection, so it is
    // never dropped.
    if (mTcpClient == null ||
        !NetworkUtils.isOnline(context) ||
        mTcpClient?.isConnected != true
    ) {
        // If offline or not connected, store locally
        databaseHelper?.storeMessageLocally(data)
        return
    }

    // Online and connected → first flush any stored offline data
    val storedAll = databaseHelper?.getAllStoredLocationMessages()
    // Stored packets are joined and sent as one message ahead of the live packet, so the server
    // gets them in order.
    if (!storedAll.isNullOrEmpty()) {
        val sb = StringBuilder()
        for (offline in storedAll) {
            sb.append(offline.data)
        }
        Log.d(TAG, "data in array===" + sb, 1)

        val bulkString = sb.toString()
        if (bulkString.isNotEmpty()) {
            // Stored rows are deleted only when the connection took the message; otherwise they
            // stay for the next flush.
            if (mTcpClient?.sendMessage(bulkString) == true) {
                databaseHelper?.deleteOfflineLocations()
            }
        }
    }

    // Then send the current (live) packet
    mTcpClient?.sendMessage(data)
}
