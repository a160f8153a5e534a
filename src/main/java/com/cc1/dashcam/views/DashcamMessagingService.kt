/*
 * Receives Firebase Cloud Messaging data payloads and routes each one by its MessageType value.
 * Live-stream requests are handled only while logged in: their fields become a LiveStreamPojo
 * handed to LiveStreamHelper. Update messages go to UpdateApkHelper, and any other payload is
 * parsed from its "data" field into saved credentials or a device validation. When the
 * registration token is refreshed while logged in, it is sent through LoginRepository. If the
 * device is offline or that call fails, the token is kept under "F_TOKEN" in shared prefs, and
 * that entry is deleted once the server accepts a token.
 */
package com.cc1.dashcam.views

import android.content.Context
import com.cc1.dashcam.model.LiveStreamHelper
import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.Parser
import com.cc1.dashcam.viewmodel.ValidationViewModel
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant

class DashcamMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "message from firebase", priority = 1)
        Log.d(
            TAG,
            "message from firebase remoteMessage.data ${remoteMessage.data}",
            priority = 5
        )

        val data: Map<String, String> = remoteMessage.data
        val sentTime = remoteMessage.sentTime
        Log.d(TAG, "message sent time from firebase: $sentTime", priority = 5)

        // Payloads without a MessageType key are dropped, whatever else they carry.
        if (!data.containsKey(MessageType)) {
            return
        }

        when {
            (data[MessageType] == LIVE_STREAMING || data[MessageType] == LIVE_STREAMING_KINESIS) && SharedPrefsHelper.isLoggedIn(
                this@DashcamMessagingService
            ) -> {
                // A live-stream request without a dash cam ID is dropped without any log entry.
                val liveStreamDashCamID = data[LiveStreamDashCamID]
                if (liveStreamDashCamID == null) {
                    return
                }
                val messageType = data[MessageType]!!
                val totalStreamingTimeMs =
                    if (data.containsKey(TotalStreamingTimeMs)) data[TotalStreamingTimeMs]?.toLong()!! else 0L
                val streamCamera =
                    if (data.containsKey(StreamCamera)) data[StreamCamera].toString() else "0"
                val kinesisChannelID =
                    if (data.containsKey(KinesisChannelID)) data[KinesisChannelID].toString() else ""
                // switchCamera must be present, because the !! throws when the key is missing.
                // toBoolean yields true only for "true" in any letter case, so any other text
                // means false.
                val switchCamera = data[SwitchCamera]!!.toBoolean()
                val atSNSId =
                    if (data.containsKey(atSNSId)) data[atSNSId].toString() else ""
                // FPS and bitrate fall back to the Constants defaults only when their keys are
                // absent. A present value that is not an integer makes toInt throw.
                val fps = if (data.containsKey(FPS)) data[FPS]?.toInt() else Constants.KINESIS_FPS_DEFAULT_VALUE
                // After this check the compiler treats fps as a non-null Int, so it can be passed
                // straight to triggerLiveStreaming.
                fps!!
                val bitrate =
                    if (data.containsKey(bitrate)) data[bitrate]?.toInt() else Constants.KINESIS_BITRATE_DEFAULT
                val liveStreamUrl =
                    if (data.containsKey(LiveStreamUrl)) data[LiveStreamUrl].toString() else ""

                triggerLiveStreaming(
                    messageType,
                    liveStreamDashCamID,
                    totalStreamingTimeMs,
                    streamCamera,
                    kinesisChannelID,
                    switchCamera,
                    atSNSId,
                    fps,
                    bitrate!!, liveStreamUrl
                )
            }
            // A live-stream message that arrives while logged out fails the first branch, so it is
            // tested here and then falls into the else branch below.
            data[MessageType] == UPDATE -> {
                val version = data[Version]
                if (version != null) {
                    // Version is required for an update; Type is forwarded when present, otherwise
                    // "AUTOMATIC" is passed.
                    if (data.containsKey(Type)) {
                        UpdateApkHelper.triggerApkUpdate(
                            this,
                            version,
                            data[Type]!!,
                            null
                        )
                    } else {
                        UpdateApkHelper.triggerApkUpdate(
                            this,
                            version,
                            "AUTOMATIC",
                            null
                        )
                    }
                }
            }
            else -> {
                // Any other payload carries either login credentials or a request to validate the
                // device; one without a data field is ignored.
                val parsedPojo = Parser.parseMessage<Any>(data["data"] ?: return)
                // The runtime type of the parsed object picks the action. LoginPojo credentials
                // are saved with a source tag, MePojo starts a validation, and any other result is
                // ignored.
                if (parsedPojo is LoginPojo) {
                    val helper = SharedPrefsHelper.getInstance(this)
                    helper!!.saveCredentials(parsedPojo, "DashcamMessagingService_Firebase")
                } else if (parsedPojo is MePojo) {
                    ValidationViewModel(this).validateMe()
                }
            }
        }
    }

    /**
     * Minutes are counted by integer division, so the result turns true only at three whole
     * minutes. For example, 179,999 ms gives 2 and returns false, and 180,000 ms gives 3 and
     * returns true. A sent time later than the device clock gives a negative difference and false.
     */
    private fun isMoreThanTwoMinutesAgo(unixTime: Long): Boolean {
        Log.d(TAG, "sent time in unix: $unixTime", priority = 5)

        val currentTimeInMillis = Instant.now().toEpochMilli()
        Log.d(
            TAG,
            "currentTimeInMillis in unix: $currentTimeInMillis",
            priority = 5
        )

        val differenceInMillis = currentTimeInMillis - unixTime

        val minutesDifference = differenceInMillis / (60 * 1000)
        Log.d(
            TAG,
            "message from firebase and its 2minutesDifference: ${minutesDifference > 2}",
            priority = 5
        )

        return minutesDifference > 2
    }

    private fun triggerLiveStreaming(
        messageType: String,
        liveStreamDashCamId: String,
        totalStreamingTimeMs: Long,
        streamCamera: String,
        kinesisChannelID: String,
        switchCamera: Boolean,
        atSnsId: String,
        fps: Int,
        bitrate: Int, liveStreamUrl: String
    ) {
        // When offline, the request is discarded rather than queued, so the stream is not started.
        if (NetworkUtils.isOnline(this)) {
            // Every payload field is copied onto the pojo before LiveStreamHelper opens the
            // connection with it.
            val liveStreamPojo = LiveStreamPojo()
            liveStreamPojo.type = messageType
            liveStreamPojo.liveStreamId = liveStreamDashCamId
            liveStreamPojo.timeInMillis = totalStreamingTimeMs
            liveStreamPojo.streamCamera = streamCamera
            liveStreamPojo.switchCamera = switchCamera
            liveStreamPojo.atSNSId = atSnsId
            liveStreamPojo.atFPS = fps
            liveStreamPojo.bitrate = bitrate
            liveStreamPojo.kinesisChannelID = kinesisChannelID
            liveStreamPojo.liveStreamUrl = liveStreamUrl
            LiveStreamHelper(this, liveStreamPojo).initConnection()
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A token refreshed while logged out is neither sent nor stored.
        if (SharedPrefsHelper.isLoggedIn(this)) {
            // The token is kept in the companion object so the error callback in tokenData can
            // save it again.
            mToken = token
            if (NetworkUtils.isOnline(this)) {
                val loginRepository = LoginRepository()
                loginRepository.updateToken(token, tokenData)
            } else {
                // The token waits under "F_TOKEN" until something later reads and sends it.
                saveTokenToSendLater(token)
            }
        }
    }

    /**
     * The callback is shared by every updateToken call this service makes. On success it deletes
     * any pending "F_TOKEN", and on error it stores the token again for a later attempt.
     */
    private val tokenData: OnCallExecuted<VoidPojo> = object : OnCallExecuted<VoidPojo> {
        override fun onResponse(response: VoidPojo) {
            val sp = SharedPrefsHelper.getInstance(this@DashcamMessagingService)
            sp!!.delete("F_TOKEN")
        }

        override fun onError(error: String?) {
            super.onError(error)
            // This saves mToken, which is the most recently refreshed token and not necessarily
            // the one whose upload failed.
            saveTokenToSendLater(mToken)
        }
    }

    /**
     * A later save overwrites an earlier one, so only the newest pending token is kept.
     */
    private fun saveTokenToSendLater(token: String) {
        val sp = SharedPrefsHelper.getInstance(this)
        sp!!.save("F_TOKEN", token)
    }

    /**
     * Payload keys and message type values shared with the server. Values ending in FROM_SERVER
     * name incoming requests, while those ending in TO_SERVER name outgoing replies.
     */
    companion object {
        private const val MessageType = "MessageType"
        const val UPDATE = "Update"
        const val Version = "Version"
        const val Type = "Type"
        const val VIDEO_UPLOAD_FROM_SERVER = "VIDEO_UPLOAD"
        const val VIDEO_READ_FROM_SERVER = "VIDEO_READ"
        const val FIREBASE_TOKEN_UPDATE_FROM_SERVER = "FIREBASE_TOKEN_UPDATE"
        const val VIDEO_UPLOAD_TO_SERVER = "videoUpload"
        const val VIDEO_READ_TO_SERVER = "videoRead"
        const val FIREBASE_TOKEN_UPDATE_TO_SERVER = "firebaseTokenUpdate"
        const val VIDEO_UPLOAD_ERROR_TO_SERVER = "videoError"
        const val DEVICE_LOGOUT = "DEVICE_LOGOUT"
        const val DEVICE_CLEANUP = "DEVICE_CLEANUP"

        const val LiveStreamDashCamID = "LiveStreamDashCamID"
        const val TotalStreamingTimeMs = "totalStreamingTimeMs"
        const val StreamCamera = "streamCamera"
        const val KinesisChannelID = "KinesisChannelID"
        const val SwitchCamera = "switchCamera"
        const val atSNSId = "atSNSId"
        const val FPS = "FPS"
        const val bitrate = "bitrate"
        const val LIVE_STREAMING = "LiveStreaming"
        const val LIVE_STREAMING_KINESIS = "LiveStreaming_Kinesis"
        const val LiveStreamUrl = "liveStreamUrl"

        const val SET_LOG_PRIORITY_FROM_SERVER = "SET_LOG_PRIORITY"
        const val SET_LOG_PRIORITY_TO_SERVER = "setLogPriority"

        //Get GPS Interval
        const val GET_GPS_INTERVAL_FROM_SERVER = "GET_GPS_INTERVAL"
        const val GET_GPS_INTERVAL_TO_SERVER = "gpsInterval"

        //Set GPS Interval
        const val SET_GPS_INTERVAL_FROM_SERVER = "SET_GPS_INTERVAL"

        //last pending video data
        const val GET_REMAINING_VIDEO_FROM_SERVER = "GET_REMAINING_VIDEO"
        const val GET_REMAINING_VIDEO_TO_SERVER = "getRemainingVideo"

        const val CLEAR_PENDING_REQUEST_FROM_SERVER = "CLEAR_PENDING_REQUEST"
        const val CLEAR_PENDING_REQUEST_TO_SERVER = "clearPendingRequest"

        const val DEVICE_RESTART = "DEVICE_RESTART"

        const val COMPRESSION_CONFIG = "COMPRESSION_CONFIG"
        const val HA_HB_CONFIG = "HA_HB_CONFIG"

        private const val TAG = "DashcamMessagingService"
        /**
         * This value lives in the companion object, so it is shared by all instances of the
         * service and lasts as long as the process.
         */
        private var mToken = ""
    }
}
