/*
 * Turns raw incoming message strings into typed request beans. A message with the check-in prefix
 * and a closing '#' is parsed as plain text into moving and stationary intervals. Anything else is
 * read as JSON, and its MessageType picks a branch that fills a bean from the nested data object,
 * either by hand or with Gson. Malformed JSON, missing required keys, unknown types and missing
 * data objects all end in the empty-string result rather than an exception. The caller therefore
 * gets back either a bean or that empty string.
 */
package com.cc1.dashcam.model.utils

import com.cc1.dashcam.model.bean.CheckinPojo
import com.cc1.dashcam.model.bean.ClearPendingRequest
import com.cc1.dashcam.model.bean.CompressionConfig
import com.cc1.dashcam.model.bean.DeviceCleanUp
import com.cc1.dashcam.model.bean.DeviceRestart
import com.cc1.dashcam.model.bean.FirebaseTokenUpdatePojo
import com.cc1.dashcam.model.bean.GetGPSInterval
import com.cc1.dashcam.model.bean.GetRemainingVideo
import com.cc1.dashcam.model.bean.HaHbConfig
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.bean.LoginData
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.LogoutUser
import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.bean.RequestedDataPojo
import com.cc1.dashcam.model.bean.SetGPSInterval
import com.cc1.dashcam.model.bean.SetLogPriority
import com.cc1.dashcam.model.bean.UpdatePojo
import com.cc1.dashcam.views.DashCamApp
import com.google.gson.Gson
import org.json.JSONObject

object Parser {
    /**
     * Fully qualified class name, used as the log tag.
     */
    private val TAG = Parser::class.java.name

    private const val HOUR = "H"
    private const val MINUTE = "M"
    private const val SECOND = "S"

    private const val TEST_API = "TEST_API"
    private const val CREDENTIAL_UPDATE = "CREDENTIAL_UPDATE"

    /**
     * T is chosen by the caller. Null or empty input returns the empty-string result at once,
     * before any parsing.
     */
    fun <T> parseMessage(message: String?): T? {
        return try {
            if (message.isNullOrEmpty()) return "" as? T
            // Check-in messages are not JSON, so they must be matched before the JSONObject
            // constructor, which would throw on them.
            if (message.startsWith("*TS01,GUM;") && message.endsWith("#")) return handleCheckInRate(message) as? T

            // Text that is not valid JSON throws here and falls to the catch below.
            val jsonObject = JSONObject(message)
            val messageType = getMessageType(jsonObject)
            // DATA, VIDEO_UPLOAD and VIDEO_READ share the video request parser. Any MessageType
            // not listed gives the empty-string result.
            when (messageType) {
                "DATA", "VIDEO_UPLOAD", "VIDEO_READ" -> extractVideoUploadData(jsonObject) as? T

                // branchId, companyId, accessToken and userId are required; if one is missing, the
                // whole message gives the empty-string result. Only masterId falls back to an
                // empty value.
                CREDENTIAL_UPDATE -> {
                    val data = jsonObject.getJSONObject("data")
                    val branchId = data.getLong("branchId")
                    val companyId = data.getLong("companyId")
                    val accessToken = data.getString("accessToken")
                    val userId = data.getInt("userId")
                    val masterId = if (data.has("masterId")) data.getString("masterId") else ""
                    val loginPojo = LoginPojo()
                    loginPojo.dashCamMasterID = masterId
                    loginPojo.token = accessToken
                    val loginDataPojo = LoginData()
                    loginDataPojo.mBranchID = branchId
                    loginDataPojo.mCompanyID = companyId
                    loginDataPojo.mContactId = userId
                    loginPojo.data = loginDataPojo
                    // Stores the token on the app singleton during parsing, before the bean is
                    // returned. The !! throws if the app instance is null, and that also ends in
                    // the empty-string result.
                    DashCamApp.getInstance()!!.token = accessToken
                    loginPojo as? T
                }

                "LiveStreaming_Kinesis", "LiveStreaming" -> {
                    // Every field inside data is optional, so only a missing data object makes
                    // this branch give up. FPS and bitrate default to Constants values; the other
                    // fields default to empty, zero or false.
                    if (!jsonObject.has("data")) return "" as? T
                    val data = jsonObject.getJSONObject("data")
                    val liveStreamPojo = LiveStreamPojo()
                    // The incoming MessageType is kept so the two streaming variants can still be
                    // told apart.
                    liveStreamPojo.type = messageType
                    val liveStreamId =
                        if (data.has("LiveStreamDashCamID")) data.getString("LiveStreamDashCamID") else ""
                    liveStreamPojo.liveStreamId = liveStreamId
                    liveStreamPojo.timeInMillis =
                        if (data.has("totalStreamingTimeMs")) data.getLong("totalStreamingTimeMs") else 0L
                    liveStreamPojo.streamCamera =
                        if (data.has("streamCamera")) data.getString("streamCamera") else ""
                    liveStreamPojo.switchCamera =
                        if (data.has("switchCamera")) data.getBoolean("switchCamera") else false
                    liveStreamPojo.atSNSId =
                        if (data.has("atSNSId")) data.getString("atSNSId") else ""
                    liveStreamPojo.atFPS = if (data.has("FPS")) data.getInt("FPS") else Constants.KINESIS_FPS_DEFAULT_VALUE
                    liveStreamPojo.bitrate =
                        if (data.has("bitrate")) data.getInt("bitrate") else Constants.KINESIS_BITRATE_DEFAULT
                    liveStreamPojo.kinesisChannelID =
                        if (data.has("KinesisChannelID")) data.getString("KinesisChannelID") else ""
                    liveStreamPojo as? T
                }

                "DEVICE_CLEANUP" -> {
                    // This branch and the Gson branches below share one pattern. With no data
                    // object the result is the empty string; otherwise Gson maps the data object's
                    // JSON text onto the named bean class.
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data = jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), DeviceCleanUp::class.java) as? T
                }

                "DEVICE_LOGOUT" -> {
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                     val data = jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), LogoutUser::class.java) as? T
                }

                "DEVICE_RESTART"-> {
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                     val data = jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), DeviceRestart::class.java) as? T
                }

                "FIREBASE_TOKEN_UPDATE"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), FirebaseTokenUpdatePojo::class.java) as? T
                }

                "Update" -> {
                    // Type defaults to AUTOMATIC when absent. Version is required, and its absence
                    // throws, giving the empty-string result.
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    val updatePojo = UpdatePojo()
                    val type = if (data.has("Type")) data.getString("Type") else "AUTOMATIC"
                    updatePojo.type = type
                    updatePojo.version = data.getString("Version")
                    updatePojo as? T
                }

                "SET_LOG_PRIORITY"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), SetLogPriority::class.java) as? T
                }

                "COMPRESSION_CONFIG"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                     val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), CompressionConfig::class.java) as? T
                }

                "HA_HB_CONFIG"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), HaHbConfig::class.java) as? T
                }

                "CLEAR_PENDING_REQUEST"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                     val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), ClearPendingRequest::class.java) as? T
                }

                "GET_GPS_INTERVAL"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), GetGPSInterval::class.java) as? T
                }

                "SET_GPS_INTERVAL"->{
                    if (!jsonObject.has("data")) {
                        return "" as? T
                    }
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), SetGPSInterval::class.java) as? T
                }

                "GET_REMAINING_VIDEO"->{
                    if (!jsonObject.has("data")) return "" as? T
                    val data=jsonObject.getJSONObject("data")
                    Gson().fromJson(data.toString(), GetRemainingVideo::class.java) as? T
                }

                // Returns a fresh MePojo without reading any data.
                TEST_API -> {
                    MePojo() as? T
                }

                else -> "" as? T
            }
        } catch (e: Exception) {
            // Catches every exception from the branches: JSONException from required getters,
            // NumberFormatException from interval text, and index errors from short check-in
            // messages. Each is logged through Log.e, which also passes it to Loggly.e.
            Log.e(TAG, "parseMessage There was an exception: ${e.message}")
            "" as? T
        }
    }

    /**
     * Reads the second and third semicolon-separated fields as the moving and stationary
     * intervals, each raised to at least 15000 ms. For example, "*TS01,GUM;2M;10S#" gives moving
     * 120000 and stationary 15000, because 10S is 10000 ms and is lifted to the floor. A field
     * without an S, M or H suffix leaves that rate at the bean's default. Fewer than three fields
     * throws, and parseMessage catches it.
     */
    private fun handleCheckInRate(message: String): CheckinPojo {
        Log.d(TAG, "handleCheckInRate : $message", 5)
        val checkInReturnValue = CheckinPojo()

        if (message.contains(";")) {
            val movingTimeString: String = message.split(";")[1]
            // The closing '#' is dropped when this is the last field.
            val stationaryTimeString: String = message.split(";")[2].removeSuffix("#")

            // handle moving
            if (isProperTime(movingTimeString)) checkInReturnValue.movingCheckInRate =
                maxOf(getIntervalInMills(movingTimeString), 15000L)

            // handle stationary
            if (isProperTime(stationaryTimeString)) checkInReturnValue.stationaryCheckInRate =
                maxOf(getIntervalInMills(stationaryTimeString), 15000L)
            checkInReturnValue.originalMessageSent = message
        }

        Log.d(
            TAG,
            "handleCheckInRate checkInReturnValue.movingCheckInRate: ${checkInReturnValue.movingCheckInRate}",
            5
        )

        return checkInReturnValue
    }

    /**
     * Checks only the unit suffix, ignoring case. The digits are not checked, so "xM" passes here
     * and then fails in toInt.
     */
    private fun isProperTime(time: String): Boolean {
        return time.endsWith(SECOND, true)
                || time.endsWith(MINUTE, true)
                || time.endsWith(HOUR, true)
    }

    /**
     * Strips the unit letter and scales the rest: "90S" gives 90000, "2m" gives 120000 and "1H"
     * gives 3600000. The Long literals keep each product in Long, so large hour counts cannot
     * overflow Int. A non-numeric prefix throws NumberFormatException to the caller.
     */
    private fun getIntervalInMills(time: String): Long {
        // getting the character of seconds or minutes or hours
        Log.d(TAG, "getIntervalInMills : $time", 5)
        // Uppercasing lets lowercase units match the uppercase constants.
        val timeSuffix = time.last().toString().uppercase()
        return when (timeSuffix) {
            SECOND -> {
                time.substring(0, time.length - 1).toInt() * 1000L
            }

            MINUTE -> {
                time.substring(0, time.length - 1).toInt() * 60L * 1000
            }

            HOUR -> {
                time.substring(0, time.length - 1).toInt() * 3600L * 1000
            }

            else -> {
                //  it's a letter/anything, default to 2 minutes
                Constants.DEFAULT_CHECK_IN_RATE
            }
        }
    }

    /**
     * getString throws if MessageType is absent, and parseMessage turns that into the empty-string
     * result.
     */
    private fun getMessageType(jsonObject: JSONObject): String {
        return jsonObject.getString("MessageType")
    }

    /**
     * Unlike the other branches, a message without data gives an empty RequestedDataPojo rather
     * than the empty string. When data is present, every field except videoMetaData is required,
     * and a missing one throws back to parseMessage.
     */
    private fun extractVideoUploadData(jsonObject: JSONObject): RequestedDataPojo {
        return if (jsonObject.has("data")) {
            val data = jsonObject.getJSONObject("data")
            RequestedDataPojo().apply {
                dateTimeFilter = data.getString("dateTimeFilter")
                videoType = data.getString("videoType")
                videoTrimmingRequired = data.getBoolean("videoTrimmingRequired")
                videoStartTime = data.getString("videoStartTime")
                videoEndTime = data.getString("videoEndTime")
                requestClosestVideo = data.getBoolean("requestClosestVideo")
                videoMetaData =
                    if (data.has("videoMetaData")) data.getString("videoMetaData") else ""
                atSNSId = data.getString("atSNSId")
                uploadVideo = data.getBoolean("uploadVideo")
            }
        } else {
            RequestedDataPojo()
        }
    }
}
