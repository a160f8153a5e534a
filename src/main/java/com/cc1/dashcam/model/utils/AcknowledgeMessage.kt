/*
 * Builds the outgoing texts the device sends: acknowledgements of received commands, location
 * packets, and JSON status messages. It uses two formats. One is a framed text packet,
 * "*TS01,deviceId,time,...#", built with string templates. The other is JSON that Gson writes from
 * a GenericMessagePojo holding a list of GenericMessageDataPojo entries.
 * createAcknowledgeMessageFormat picks a branch by the runtime type of its data, and most command
 * types are handed to createGenericMessageFormat, so their acknowledgements are JSON rather than
 * framed packets. Each builder reads the clock or device state when called, and the object keeps
 * no state beyond its log tag.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import com.cc1.dashcam.model.bean.CheckinPojo
import com.cc1.dashcam.model.bean.ClearPendingRequest
import com.cc1.dashcam.model.bean.CompressionConfig
import com.cc1.dashcam.model.bean.DeviceCleanUp
import com.cc1.dashcam.model.bean.DeviceHealthInfo
import com.cc1.dashcam.model.bean.DeviceRestart
import com.cc1.dashcam.model.bean.FirebaseTokenUpdatePojo
import com.cc1.dashcam.model.bean.GenericMessageDataPojo
import com.cc1.dashcam.model.bean.GenericMessagePojo
import com.cc1.dashcam.model.bean.GetGPSInterval
import com.cc1.dashcam.model.bean.HaHbConfig
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.bean.LogoutUser
import com.cc1.dashcam.model.bean.RequestedDataPojo
import com.cc1.dashcam.model.bean.SetGPSInterval
import com.cc1.dashcam.model.bean.UpdatePojo
import com.google.gson.Gson
import java.io.File

object AcknowledgeMessage {
    const val TAG = "AcknowledgeMessage"

    /**
     * The type checks run top to bottom, and the first match returns. A data type that matches no
     * branch yields "". The message argument is read only by the RequestedDataPojo branch. The
     * `!!` on version, type and liveStreamId throws if any of them is null.
     */
    fun <T> createAcknowledgeMessageFormat(
        deviceId: String?,
        message: String,
        data: T,
    ):String{

        if (data is UpdatePojo){
            return "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},{\"MessageType\":\"Update\",\"data\":{\"Version\":\"${data.version!!}\",\"Type\":\"${data.type!!}\"}}#"
        }
        else if (data is LiveStreamPojo){
            // Only the exact type "LiveStreaming_Kinesis" selects the longer form with timing and
            // camera fields. Any other value, null included, gets the plain "LiveStreaming" form.
            // Fields interpolated without `!!` print as "null" when they are null.
            return if(data.type == "LiveStreaming_Kinesis"){
                "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},{\"MessageType\":\"LiveStreaming_Kinesis\",\"data\":{\"LiveStreamDashCamID\":\"${data.liveStreamId!!}\", \"totalStreamingTimeMs\": \"${data.timeInMillis}\", \"streamCamera\": \"${data.streamCamera}\", \"switchCamera\": \"${data.switchCamera}\", \"atSNSId\": \"${data.atSNSId}\"}}#"
            } else{
                "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},{\"MessageType\":\"LiveStreaming\",\"data\":{\"LiveStreamDashCamID\":\"${data.liveStreamId!!}\", \"atSNSId\": \"${data.atSNSId}\"}}#"
            }
        }
        else if (data is CheckinPojo){
            // The acknowledgement reuses the second and third ";"-separated fields of the original
            // message, without the original's closing '#'. The original must hold at least three
            // fields, or indexing throws. An empty original falls through to the final return and
            // yields "". A null original is not equal to "", so it reaches the `!!` and throws.
            if (data.originalMessageSent != "") {

                val packetIdentifier = data.originalMessageSent!!.split(";")
                return "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},GUM0:${packetIdentifier[1]};${packetIdentifier[2].removeSuffix("#")};G;T#"
            }
        }
        else if (data is RequestedDataPojo){

            // The caller's message is placed verbatim between the timestamp and the closing '#',
            // with no further formatting.
            return "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},$message#"
        }
        else if (data is DeviceCleanUp){


            // The info value is the toString form of the command's field, so the JSON carries it
            // as text.
            return createGenericMessageFormat("DEVICE_CLEANUP", deviceId, data.cleanupImmediate.toString(),data.atSNSId)
        }
        else if (data is HaHbConfig){


            return createGenericMessageFormat("HA_HB_CONFIG", deviceId, data.haValue.toString(),data.atSNSId)
        }
        else if (data is CompressionConfig){


            return createGenericMessageFormat("COMPRESSION_CONFIG", deviceId, data.resolution.toString(),data.atSNSId)
        }
        else if (data is DeviceRestart){


            return createGenericMessageFormat("DEVICE_RESTART", deviceId, data.restartImmediate.toString(),data.atSNSId)
        }
        else if (data is LogoutUser){


            return createGenericMessageFormat("DEVICE_LOGOUT", deviceId, data.isActive.toString(),data.atSNSId)
        }
        else if (data is ClearPendingRequest){


            // This and the following branches send fixed info text, so none of the command's own
            // values except atSNSId reach the acknowledgement.
            return createGenericMessageFormat("CLEAR_PENDING_REQUEST", deviceId, "ClearPendingRequest SNS received",data.atSNSId)
        }
        else if (data is FirebaseTokenUpdatePojo){


            return createGenericMessageFormat("FIREBASE_TOKEN_UPDATE", deviceId, "FirebaseTokenUpdate SNS received",data.atSNSId)
        }
        else if (data is SetGPSInterval){
            return createGenericMessageFormat("SET_GPS_INTERVAL", deviceId, "SetGPSInterval SNS received",data.atSNSId)
        }
        else if (data is GetGPSInterval){

            return createGenericMessageFormat("GET_GPS_INTERVAL", deviceId, "GetGPSInterval SNS received",data.atSNSId)
        }
        // Reached for unmatched types and for a CheckinPojo whose originalMessageSent is empty.
        return ""
    }

    fun createLocationMessageFormat(
        deviceId: String,
        latitude: Double,
        longitude: Double,
        speed: Float
    ): String {

        // Hemisphere letter in front; the minus sign is stripped below
        val packetLatitude = if (latitude < .0) "S$latitude" else "N$latitude"

        val packetLongitude = if (longitude < .0) "W$longitude" else "E$longitude"

        // The speed goes through MeasurementUtils before it is placed in the packet, so the packet
        // carries that converted value rather than the raw argument.
        val speedVisibleToUser = MeasurementUtils.changeSpeedMetric(speed)

        // These three fields are always "0". In the packet they fill the slots after speed as
        // "hdop;inputState", then "ADC:inputVoltage;100".
        val hdop = "0"
        val inputVoltage = "0"
        val inputState = "0"

        // The "-" right after the hemisphere letter is removed, not an exponent's. For example,
        // -12.5 becomes "S-12.5" and then "S12.5". A negative longitude such as -45.0 becomes
        // "W45.0".
        val packetInformation = "*TS01,$deviceId,${DateTimeUtils.getCurrentDateTime()},GPS:3;${
            packetLatitude.replace(
                Regex("^(.)-"),
                "\$1"
            )
        };${packetLongitude.replace(Regex("^(.)-"), "\$1")};$speedVisibleToUser;$hdop;$inputState,ADC:$inputVoltage;100#"

        Log.d(
            TAG,
            "Attempting to send location data with packet information: $packetInformation",
            5
        )

        return packetInformation
    }


    fun createOldestVideoAndCameraDetailsMessageFormat(
        context: Context,
        deviceId: String?
    ): String {
        // With no oldest video, createdDateTime stays "" and the lastVideoUtcTime entry is sent
        // with empty info. The file's name is the input to the UTC conversion, so it must be in a
        // form that convertLocalTimeToUtcTime parses.
        val file: File? = FilterUtils.getOldestVideo(context)
        var createdDateTime = ""
        if (file != null) {
            val fileName = file.name
            createdDateTime = DateTimeUtils.convertLocalTimeToUtcTime(fileName)
        }


        val isExternalCameraConnectedStatus: String = CameraUtils.checkIsExternalCameraConnected()

        val genericMessagePojo = GenericMessagePojo()
        genericMessagePojo.packetIdentifier = deviceId

        val genericMessageDataPojo = GenericMessageDataPojo()
        genericMessageDataPojo.type = "lastVideoUtcTime"
        genericMessageDataPojo.info = createdDateTime
        // A fresh list is assigned just before, so the safe-call adds always run. The entries are
        // ordered lastVideoUtcTime, then camerasConnected.
        genericMessagePojo.data = java.util.ArrayList<GenericMessageDataPojo>()
        genericMessagePojo.data?.add(genericMessageDataPojo)

        val genericMessageCameraDataPojo = GenericMessageDataPojo()
        genericMessageCameraDataPojo.type = "camerasConnected"
        genericMessageCameraDataPojo.info = isExternalCameraConnectedStatus
        genericMessagePojo.data?.add(genericMessageCameraDataPojo)

        // Serialising against the declared class makes Gson write the fields of GenericMessagePojo
        // as declared.
        val data = Gson().toJson(genericMessagePojo, GenericMessagePojo::class.java)
        Log.d(TAG, "createOldestVideoAndCameraDetailsMessageFormat data $data", 1)
        return data
    }

    fun createKinesisLiveStreamStatusMessageFormat(
        deviceId: String?,
        identifier: String,
        status: String,
        atSNSId: String?
    ): String {
        val genericMessagePojo = GenericMessagePojo()
        genericMessagePojo.packetIdentifier = deviceId

        val genericMessageDataPojo = GenericMessageDataPojo()
        genericMessageDataPojo.type = "kinesisStreamStatus"
        // The identifier comes from the caller here, whereas createGenericMessageFormat copies
        // deviceId into it.
        genericMessageDataPojo.identifier = identifier
        genericMessageDataPojo.info = status
        genericMessageDataPojo.atSNSId = atSNSId
        genericMessagePojo.data = java.util.ArrayList<GenericMessageDataPojo>()
        genericMessagePojo.data?.add(genericMessageDataPojo)


        val data = Gson().toJson(genericMessagePojo, GenericMessagePojo::class.java)
        Log.d(TAG, "createKinesisLiveStreamStatusMessageFormat data $data", 1)
        return data
    }

    fun createGenericMessageFormat(
        type: String,
        deviceId: String?,
        info: String,
        atSNSId: String?
    ): String {
        val genericMessagePojo = GenericMessagePojo()
        genericMessagePojo.packetIdentifier = deviceId

        val genericMessageDataPojo = GenericMessageDataPojo()
        genericMessageDataPojo.type = type
        // Both packetIdentifier and the entry's identifier hold deviceId, so the two are equal, or
        // both null.
        genericMessageDataPojo.identifier = deviceId
        genericMessageDataPojo.info = info
        genericMessageDataPojo.atSNSId = atSNSId
        genericMessagePojo.data = java.util.ArrayList<GenericMessageDataPojo>()
        genericMessagePojo.data?.add(genericMessageDataPojo)


        val data = Gson().toJson(genericMessagePojo, GenericMessagePojo::class.java)
        Log.d(TAG, "createGenericMessageFormat data $data", 1)
        return data
    }


    fun createDeviceHealthMessageFormat(deviceId: String?, healthInfo: DeviceHealthInfo): String {
        val genericMessagePojo = GenericMessagePojo()
        genericMessagePojo.packetIdentifier = deviceId

        // This JSON text is built by hand. String fields are quoted, while gprsStrength,
        // batteryLevel, isRecording, lat and lng are left unquoted, so their toString forms must
        // be valid JSON literals. Values are interpolated without escaping. Because info is a
        // string, Gson later writes this whole text as an escaped string value, not as a nested
        // object.
        val info =
            "{\"path\": \"${healthInfo.filePath}\"," +
                    "\"availableStorage\": \"${healthInfo.externalStorageAvailable}\"," +
                    "\"gprsSignalLevel\": ${healthInfo.gprsStrength}," +
                    "\"simNumber\": \"${healthInfo.simNumber}\"," +
                    "\"batteryLevel\": ${healthInfo.batteryLevel}," +
                    "\"connectionType\": \"${healthInfo.dataConnection}\"," +
                    "\"isRecording\": ${healthInfo.isRecording}," +
                    "\"lat\": ${healthInfo.latitude}," +
                    "\"lng\": ${healthInfo.longitude}," +
                    "\"dateTime\": \"${healthInfo.dateTime}\"," +
                    "\"timeZone\": \"${healthInfo.timezone}\"," +
                    "\"firmwareVersion\": \"${healthInfo.firmwareVersion}\"}"
        val genericMessageDataPojo = GenericMessageDataPojo()
        genericMessageDataPojo.type = "healthCheck"
        genericMessageDataPojo.info = info

        // A single-entry list holding the health entry. It has the same shape as the lists the
        // other builders make.
        genericMessagePojo.data = arrayListOf(genericMessageDataPojo)

        val data = Gson().toJson(genericMessagePojo, GenericMessagePojo::class.java)
        Log.d(TAG, "createDeviceHealthMessageFormat data $data", 1)
        return data
    }

}
