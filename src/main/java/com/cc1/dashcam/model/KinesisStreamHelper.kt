/*
 * Looks up or creates an AWS Kinesis Video signaling channel as master, gathers its endpoints and
 * ICE servers, and then starts a streaming activity with all of it packed into Intent extras.
 * updateSignalingChannelInfo clears the shared fields and runs updateSignalingChannelInfoTask on a
 * GlobalScope coroutine, waiting for it to finish. The task fills mChannelArn, mEndpointList and
 * mIceServerList step by step and returns a message naming the first step that failed, or an empty
 * string. Only on an empty result with a known ARN does setExtras build the Bundle and
 * startActivity launch KinesisStreamActivity. Because the three fields are shared, updates for one
 * instance should not overlap.
 */
package com.cc1.dashcam.model

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.amazonaws.services.kinesisvideo.model.CreateSignalingChannelRequest
import com.amazonaws.services.kinesisvideo.model.DescribeSignalingChannelRequest
import com.amazonaws.services.kinesisvideo.model.GetSignalingChannelEndpointRequest
import com.amazonaws.services.kinesisvideo.model.ResourceEndpointListItem
import com.amazonaws.services.kinesisvideo.model.ResourceNotFoundException
import com.amazonaws.services.kinesisvideo.model.SingleMasterChannelEndpointConfiguration
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.amazonaws.services.kinesisvideosignaling.model.IceServer
import com.cc1.dashcam.listeners.CameraHandler
import com.cc1.dashcam.model.aws.AWS3TransferUtils
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.views.activity.KinesisStreamActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class KinesisStreamHelper(
    val liveStreamPojo: LiveStreamPojo,
    val cameraHandler: CameraHandler
) {
    /**
     * Extra names written by setExtras; whatever reads the Intent must use the same strings.
     */
    companion object {
        private var TAG = "StreamHelper"

        const val KEY_CHANNEL_NAME = "channelName"
        const val KEY_SNS_ID = "SNSId"
        const val KEY_CLIENT_ID = "clientId"
        const val KEY_REGION = "region"
        const val KEY_CHANNEL_ARN = "channelArn"
        const val KEY_IS_MASTER = "isMaster"
        const val KEY_TIME = "streamTime"
        const val KEY_FPS = "FPS"
        const val KEY_BITRATE = "bitrate"
        const val KEY_SEND_AUDIO = "sendAudio"
        const val KEY_ICE_SERVER_USER_NAME = "iceServerUserName"
        const val KEY_ICE_SERVER_PASSWORD = "iceServerPassword"
        const val KEY_ICE_SERVER_TTL = "iceServerTTL"
        const val KEY_ICE_SERVER_URI = "iceServerUri"
        const val KEY_WSS_ENDPOINT = "wssEndpoint"
        private const val KEY_SEND_VIDEO = "sendVideo"
        const val STREAM_CAMERA = "streamCamera"
    }

    /**
     * Stays null until the task describes or creates the channel; a non-null value is half of the
     * success test in updateSignalingChannelInfo.
     */
    private var mChannelArn: String? = null
    /**
     * Index 0 is the video flag and index 1 the audio flag; setExtras sets both to true.
     */
    private val KEY_OF_OPTIONS = arrayOf(KEY_SEND_VIDEO, KEY_SEND_AUDIO)

    /**
     * Both lists are cleared only at the start of updateSignalingChannelInfo and are appended to
     * by the task.
     */
    private val mEndpointList: MutableList<ResourceEndpointListItem> = ArrayList()
    private val mIceServerList: MutableList<IceServer> = ArrayList()

    suspend fun updateSignalingChannelInfo(context: Context) {
        // Reset first so results from an earlier run cannot leak into this launch.
        mEndpointList.clear()
        mIceServerList.clear()
        mChannelArn = null

        var output: String = ""
        // launch with no dispatcher runs the blocking SDK calls on Dispatchers.Default; join
        // suspends until output has been assigned, so reading it afterwards is ordered.
        val channelInfoJob = GlobalScope.launch {
            output = updateSignalingChannelInfoTask(context)
            Log.d(TAG, "updateSignalingChannelInfo output: $output", 5)
        }
        channelInfoJob.join()

        // Both conditions are needed: an empty message alone does not prove an ARN was found, for
        // example when describe returns no channelInfo.
        if (Utilities.isEmpty(output) && mChannelArn != null) {
            val extras = setExtras(true)
            // setExtras always returns a Bundle, so the non-null assertion holds.
            startActivity(context, extras!!)
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
     */
    private fun startActivity(context: Context, extras: Bundle) {
        val intent =
            Intent(context, KinesisStreamActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(extras)
        context.startActivity(intent)
        // Handler() binds to the current thread's Looper, so the caller must resume on a thread
        // that has one, such as the main thread. The camera stops after timeInMillis, the same
        // duration sent as KEY_TIME.
        Handler().postDelayed(Runnable {
            cameraHandler.onStopCamera()
        }, liveStreamPojo.timeInMillis)
    }

    /**
     * Region is fixed to us-east-1 to match the task, and the client id is sent empty.
     */
    private fun setExtras(isMaster: Boolean): Bundle? {
        val bundle = Bundle()

        bundle.putString(KEY_CHANNEL_NAME, liveStreamPojo.liveStreamId)
        bundle.putString(KEY_SNS_ID, liveStreamPojo.atSNSId)
        bundle.putString(KEY_CLIENT_ID, "")
        bundle.putString(KEY_REGION, "us-east-1")
        bundle.putString(KEY_CHANNEL_ARN, mChannelArn)
        bundle.putBoolean(KEY_IS_MASTER, isMaster)
        bundle.putLong(KEY_TIME, liveStreamPojo.timeInMillis)
        bundle.putInt(KEY_FPS, liveStreamPojo.atFPS)
        bundle.putInt(KEY_BITRATE, liveStreamPojo.bitrate)

        // The four lists run in parallel, so index i in each describes the same ICE server. The
        // URI lists are nested, so they go in as a Serializable ArrayList.
        if (!mIceServerList.isEmpty()) {
            val userNames = ArrayList<String>(mIceServerList.size)
            val passwords = ArrayList<String>(mIceServerList.size)
            val ttl = ArrayList<Int>(mIceServerList.size)
            val uris = ArrayList<List<String>>()
            for (iceServer in mIceServerList) {
                userNames.add(iceServer.username)
                passwords.add(iceServer.password)
                ttl.add(iceServer.ttl)
                uris.add(iceServer.uris)
            }
            bundle.putStringArrayList(KEY_ICE_SERVER_USER_NAME, userNames)
            bundle.putStringArrayList(KEY_ICE_SERVER_PASSWORD, passwords)
            bundle.putIntegerArrayList(KEY_ICE_SERVER_TTL, ttl)
            bundle.putSerializable(KEY_ICE_SERVER_URI, uris)
        } else {
            bundle.putStringArrayList(KEY_ICE_SERVER_USER_NAME, null)
            bundle.putStringArrayList(KEY_ICE_SERVER_PASSWORD, null)
            bundle.putIntegerArrayList(KEY_ICE_SERVER_TTL, null)
            bundle.putSerializable(KEY_ICE_SERVER_URI, null)
        }

        // If several WSS endpoints are returned the last one wins; if there are none the key is
        // not written at all.
        for (endpoint in mEndpointList) {
            if (endpoint.protocol == "WSS") {
                bundle.putString(KEY_WSS_ENDPOINT, endpoint.resourceEndpoint)
            }
        }

        bundle.putBoolean(KEY_OF_OPTIONS[0], true)
        bundle.putBoolean(KEY_OF_OPTIONS[1], true)
        bundle.putString(STREAM_CAMERA, liveStreamPojo.streamCamera)

        return bundle
    }

    /**
     * Credentials come from the AWS3TransferUtils singleton. The signer region and service name
     * are set so that requests are signed for kinesisvideo in the given region.
     */
    private fun getAwsKinesisVideoClient(region: String, context: Context): AWSKinesisVideoClient? {
        val credentialsProvider = AWS3TransferUtils.getInstance(context)?.credentialsProvider
        val kinesisVideoClient =
            AWSKinesisVideoClient(credentialsProvider?.credentials)
        kinesisVideoClient.setRegion(Region.getRegion(region))
        kinesisVideoClient.setSignerRegionOverride(region)
        kinesisVideoClient.setServiceNameIntern("kinesisvideo")

        return kinesisVideoClient
    }

    /**
     * Builds the client inside a launched coroutine and waits for it, then configures it like the
     * video client and also points it at the channel's HTTPS endpoint.
     */
    private suspend fun getAwsKinesisVideoSignalingClient(
        region: String,
        endpoint: String,
        context: Context
    ): AWSKinesisVideoSignalingClient? {
        var videoSignalingClient: AWSKinesisVideoSignalingClient? = null

        val signalingClientJob = GlobalScope.launch {
            val credentialsProvider = AWS3TransferUtils.getInstance(context)?.credentialsProvider
            videoSignalingClient =
                AWSKinesisVideoSignalingClient(credentialsProvider?.credentials)
        }
        signalingClientJob.join()

        videoSignalingClient?.setRegion(Region.getRegion(region))
        videoSignalingClient?.setSignerRegionOverride(region)
        videoSignalingClient?.setServiceNameIntern("kinesisvideo")
        videoSignalingClient?.setEndpoint(endpoint)
        return videoSignalingClient
    }

    /**
     * Runs the steps in order (describe or create, endpoints, ICE config) and stops at the first
     * exception. Its lists may then be partly filled, so the caller relies on the returned
     * message, which is empty only on full success.
     */
    private fun updateSignalingChannelInfoTask(context: Context): String {
        // The same role drives the endpoint request and the ICE client id, which becomes "MASTER".
        val role: ChannelRole = ChannelRole.MASTER
        val kinesisVideoClient: AWSKinesisVideoClient?
        val region = "us-east-1"

        // Create AWSKinesisVideoClient
        try {
            kinesisVideoClient = getAwsKinesisVideoClient(region, context)

        } catch (e: java.lang.Exception) {
            return "Create client failed with " + e.localizedMessage
        }

        try {
            val describeResult = kinesisVideoClient?.describeSignalingChannel(
                DescribeSignalingChannelRequest()
                    .withChannelName(liveStreamPojo.kinesisChannelID)
            )
            mChannelArn = describeResult?.channelInfo?.channelARN
            Log.d(TAG, "Channel ARN is $mChannelArn", 5)
        } catch (rnfe: ResourceNotFoundException) {
            Log.d(TAG, "ResourceNotFoundException ", 5)
            if (role != ChannelRole.MASTER) {
                return "Signaling Channel " + liveStreamPojo.kinesisChannelID + " doesn't exist!"
            }
            // Create the signaling channel since it doesn't exist
            try {
                val createSignalingChannelResult = kinesisVideoClient?.createSignalingChannel(
                    CreateSignalingChannelRequest()
                        .withChannelName(liveStreamPojo.kinesisChannelID)
                )
                mChannelArn = createSignalingChannelResult?.channelARN
                Log.d(TAG, "ResourceNotFoundException Channel ARN is " + mChannelArn, 5)
            } catch (e: java.lang.Exception) {
                return "Create Signaling Channel failed with Exception " + e.localizedMessage
            }
        } catch (e: java.lang.Exception) {
            return "Describe Signaling Channel failed with Exception " + e.localizedMessage
        }

        // Asking for both protocols yields the WSS endpoint used by setExtras and the HTTPS
        // endpoint needed for the ICE request below.
        try {
            // Get signaling channel endpoints
            val getSignalingChannelEndpointResult = kinesisVideoClient?.getSignalingChannelEndpoint(
                GetSignalingChannelEndpointRequest()
                    .withChannelARN(mChannelArn)
                    .withSingleMasterChannelEndpointConfiguration(
                        SingleMasterChannelEndpointConfiguration()
                            .withProtocols("WSS", "HTTPS")
                            .withRole(role)
                    )
            )
            Log.d(TAG, "Endpoints $getSignalingChannelEndpointResult", 5)

            if (getSignalingChannelEndpointResult != null && getSignalingChannelEndpointResult.resourceEndpointList != null) {
                mEndpointList.addAll(getSignalingChannelEndpointResult.resourceEndpointList!!)
            }
        } catch (e: java.lang.Exception) {
            return "Get Signaling Endpoint failed with Exception " + e.localizedMessage
        }

        // Create a AWSKinesisVideoSignalingClient with getSignalingChannelEndpointResult
        var endpoint: String? = null
        // The last HTTPS endpoint wins. If there is none, endpoint stays null and endpoint!! below
        // throws, which the catch turns into the ICE failure message.
        for (endpointItem in mEndpointList) {
            if (endpointItem.protocol == "HTTPS") {
                endpoint = endpointItem.resourceEndpoint
            }
        }

        try {
            // runBlocking is needed because this function is not suspend; it blocks the current
            // Default thread until the signaling client is built.
            val getIceServerConfigResult = runBlocking {
                getAwsKinesisVideoSignalingClient(
                    region,
                    endpoint!!,
                    context
                )!!
            }.getIceServerConfig(
                GetIceServerConfigRequest()
                    .withChannelARN(mChannelArn)
                    .withClientId(role.name)
            )
            mIceServerList.addAll(getIceServerConfigResult.iceServerList)
        } catch (ne: java.lang.Exception) {
            return "Get Ice Server Config failed with Exception " + ne.localizedMessage
        }

        // An empty string is the success signal checked by updateSignalingChannelInfo.
        return ""
    }

}
