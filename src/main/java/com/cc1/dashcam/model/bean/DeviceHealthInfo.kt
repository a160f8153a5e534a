/*
 * Snapshot of device status: storage, signal, SIM, battery, connection, recording state, location,
 * time and firmware; every field is nullable.
 */
package com.cc1.dashcam.model.bean

data class DeviceHealthInfo(
    val filePath: String?,
    val externalStorageAvailable: String?,
    val gprsStrength: Int?,
    val simNumber: String?,
    val batteryLevel: Int?,
    val dataConnection: String?,
    val isRecording: Boolean?,
    val latitude: String?,
    val longitude: String?,
    val dateTime: String?,
    val timezone: String?,
    val firmwareVersion: String?
)
