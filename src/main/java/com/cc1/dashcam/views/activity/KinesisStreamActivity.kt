/*
 * Streams the device camera and microphone over WebRTC, using the Kinesis Video signaling
 * websocket to trade SDP offers, answers and ICE candidates with a remote peer. onActivityAttached
 * reads the intent extras, records the audio settings and the transmitted byte count, initializes
 * the WebRTC library, then builds the factory and starts local capture. onPostCreate opens the
 * signed websocket, creating the peer connection first when acting as master; a viewer creates it
 * later and sends an offer. Signaling callbacks set remote descriptions, answer offers and hold
 * ICE candidates per sender until that sender's description exchange is done. A bound
 * UploadService sends started and stopped status messages, and onDestroy restores audio, releases
 * the WebRTC objects, disconnects the shared client and restarts compression.
 */
package com.cc1.dashcam.views.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.TrafficStats
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSSessionCredentials
import com.cc1.dashcam.R
import com.cc1.dashcam.SwitchCameraBroadcastReceiver
import com.cc1.dashcam.listeners.SignalingListener
import com.cc1.dashcam.listeners.SwitchCameraHandler
import com.cc1.dashcam.model.aws.AWS3TransferUtils
import com.cc1.dashcam.model.bean.Event
import com.cc1.dashcam.model.bean.Message
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.tyrus.SignalingServiceWebSocketClient
import com.cc1.dashcam.model.utils.AwsV4Signer
import com.cc1.dashcam.model.utils.CompressionUtils
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.webrtc.KinesisVideoPeerConnection
import com.cc1.dashcam.webrtc.KinesisVideoSdpObserver

import java.net.URI
import java.nio.charset.Charset
import java.util.LinkedList
import java.util.Queue
import java.util.UUID
import java.util.concurrent.Executors

import kotlin.text.Charsets

import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * KinesisStreamActivity class, this is responsible for setting up WebRTC and streaming
 *  the camera through the Kinesis Video signaling service.
 */
class KinesisStreamActivity : BaseActivity(), SwitchCameraHandler {

    /**
     * Fields shared by every instance of the activity: the signaling client is static so other
     * classes can reach it, and it is set to null again in onDestroy.
     */
    companion object {
        private const val TAG = "KVSWebRtcActivity"

        /**
         * Passed, with ENABLE_INTEL_VP8_ENCODER, to both DefaultVideoEncoderFactory instances
         * built in createWebRtcObjects.
         */
        private const val ENABLE_H264_HIGH_PROFILE = false

        private const val LOCAL_MEDIA_STREAM_LABEL = "KvsLocalMediaStream"

        /**
         * Used as the notification channel id for messages that arrive on a remote data channel,
         * not as a WebRTC data channel label.
         */
        private const val CHANNEL_ID = "WebRtcDataChannel"

        private const val VideoTrackID = "KvsVideoTrack"
        private const val AudioTrackID = "KvsAudioTrack"

        /**
         * Capture resolution passed to startCapture together with VIDEO_FPS in createWebRtcVideo.
         */
        private const val VIDEO_SIZE_WIDTH = 1280
        private const val VIDEO_SIZE_HEIGHT = 720
        private const val ENABLE_INTEL_VP8_ENCODER = true

        /**
         * Signaling client, shared between threads.
         */
        @Volatile
        var client: SignalingServiceWebSocketClient? = null

        /**
         * Set true at the start of onActivityAttached and false near the end of onDestroy, so
         * other code can read whether a live stream activity is active.
         */
        var isLiveStreamRunning = false
    }

    /**
     * true: Master          false: Viewer
     */
    private var master = true
    /**
     * Client id of the peer that sent the SDP offer; it addresses outgoing answers and ICE
     * candidates and keys peerConnectionFoundMap. It stays null until an offer arrives.
     */
    private var recipientClientId: String? = null
    /**
     * Comes from the intent, or becomes a random UUID when missing or empty; it is the sender id
     * when acting as viewer and is part of the local data channel label.
     */
    private var mClientId: String? = null

    private var mCreds: AWSCredentials? = null
    private var mRegion: String? = null
    /**
     * Raised by a failed client construction, an unopened socket or a signaling exception;
     * onPostCreate checks it right after initWsConnection and finishes the activity if set.
     */
    private var gotException = false
    /**
     * Camera device name passed to the Camera2 enumerator; createCameraCapturer resets it to "0"
     * when it is empty or not a known device.
     */
    private var streamCamera: String? = "0"

    /**
     * Maps a sender client id to the peer connection once that sender's SDP exchange is done.
     * Every entry points at the single localPeer, and whether a key exists decides if an arriving
     * ICE candidate is added at once or queued.
     */
    private val peerConnectionFoundMap = HashMap<String?, PeerConnection?>()
    /**
     * ICE candidates that arrived before their sender's SDP exchange finished, in arrival order
     * per sender id; handlePendingIceCandidates drains and removes an entry.
     */
    private val pendingIceCandidatesMap = HashMap<String, Queue<IceCandidate>>()
    /**
     * Filled in setIntentValues with the regional STUN server first and then any TURN servers;
     * createLocalPeerConnection reads it, so it must be complete before the peer connection is
     * built.
     */
    private val peerIceServers: MutableList<PeerConnection.IceServer> = ArrayList()

    /**
     * Set by the service connection after onStart binds UploadService; it is null until then and
     * after onServiceDisconnected, so status messages sent with ?. are dropped while unbound.
     */
    private var uploadService: UploadService<*>? = null
    private var mBound: Boolean = false
    private var SNSId: String? = null

    private var audioManager: AudioManager? = null
    /**
     * Saved in setupVolumeControl and written back in onDestroy, undoing the communication mode
     * and speakerphone that addRemoteStreamToVideoView switches on.
     */
    private var originalAudioMode: Int = 0
    private var originalSpeakerphoneOn: Boolean = false

    private var localView: SurfaceViewRenderer? = null
    private var remoteView: SurfaceViewRenderer? = null

    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null

    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var videoCapturer: VideoCapturer? = null
    private var videoSource: VideoSource? = null

    private var rootEglBase: EglBase? = null

    /**
     * Set true in onActivityAttached before createWebRtcVideo and addStreamToLocalPeer read it, so
     * an audio track is created and sent with the video.
     */
    private var isAudioSent: Boolean = false
    private var channelName: String? = null
    private var mWssEndpoint: String? = null
    private var mChannelArn: String? = null

    private var localPeer: PeerConnection? = null

    /**
     * Incremented after every peer message, so each message gets its own notification id instead
     * of replacing the last one.
     */
    var mNotificationId = 0

    private lateinit var switchCameraBroadcastReceiver: SwitchCameraBroadcastReceiver

    //streaming parameters
    private var VIDEO_FPS = Constants.KINESIS_FPS_DEFAULT_VALUE
    /**
     * Both streaming parameters are overwritten from the "FPS" and "bitrate" intent extras in
     * setIntentValues; a bitrate of 0 is reset to the default in createLocalPeerConnection.
     */
    private var VIDEO_BITRATE = Constants.KINESIS_BITRATE_DEFAULT

    /**
     * Device-wide transmitted byte count when the stream starts; onDestroy subtracts it from the
     * count at the end to log usage, which therefore includes traffic from other apps.
     */
    private var mStartTX: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_kinesis_stream
    }

    /**
     * The order matters: setIntentValues creates rootEglBase and reads fps, bitrate and camera;
     * initPeerConnection must run before the factory is built; createWebRtcObjects must come
     * before createWebRtcVideo, which uses peerConnectionFactory. Signaling is not opened here but
     * in onPostCreate.
     */
    override fun onActivityAttached() {
        isLiveStreamRunning = true

        // prevents screen from turning off.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // send the local audio track
        isAudioSent = true

        //get intents
        setIntentValues(intent)

        // remember the current audio settings
        setupVolumeControl()

        //calculate started data usage
        mStartTX = TrafficStats.getTotalTxBytes();
        Log.d(TAG, "data usage at start: $mStartTX", 5)

        // do peer connection initializations
        initPeerConnection()

        // create WebRTC objects
        createWebRtcObjects()
        createWebRtcVideo()

        switchCameraBroadcastReceiver = SwitchCameraBroadcastReceiver(this)

        //stop compression services
        CompressionUtils.stopCompressionProcess()

    }


    /**
     * initializing default options for PeerConnection
     */
    private fun initPeerConnection() {
        // Loads the WebRTC native library; on UnsatisfiedLinkError it logs and calls itself again,
        // retrying the same initialization.
        try {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(this)
                    .createInitializationOptions()
            )
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "exception during peer initialization :" + e.message)
            initPeerConnection()
        }
    }

    /**
     * Reads all stream settings from the launching intent and builds the ICE server list; it also
     * schedules the timed end of the stream when a positive "streamTime" is given.
     */
    private fun setIntentValues(intent: Intent) {
        mChannelArn = intent.getStringExtra("channelArn")
        channelName = intent.getStringExtra("channelName")
        SNSId = intent.getStringExtra("SNSId")
        mWssEndpoint = intent.getStringExtra("wssEndpoint")
        mClientId = intent.getStringExtra("clientId")

        // A null or empty client id is replaced so the viewer always has a non-empty sender id in
        // SDP offers and ICE messages.
        if (mClientId == null || mClientId!!.isEmpty())
            mClientId = UUID.randomUUID().toString()

        // Without the "isMaster" extra the activity acts as master and waits for an offer.
        master = intent.getBooleanExtra("isMaster", true)

        val iceServerUserNameList = intent.getStringArrayListExtra("iceServerUserName")
        val iceServerPasswordList = intent.getStringArrayListExtra("iceServerPassword")
        intent.getIntegerArrayListExtra("iceServerTTL")
        val iceServerUriList = intent.getSerializableExtra("iceServerUri") as ArrayList<List<String>>
        mRegion = intent.getStringExtra("region")
        streamCamera = intent.getStringExtra("streamCamera")
        // Absent extras fall back to the default constants, the same values the fields start with.
        VIDEO_FPS = intent.getIntExtra("FPS", Constants.KINESIS_FPS_DEFAULT_VALUE)
        VIDEO_BITRATE = intent.getIntExtra("bitrate", Constants.KINESIS_BITRATE_DEFAULT)

        //get stream time
        finishActivity(intent.getLongExtra("streamTime", 0L))

        // One EGL context is shared by the encoder and decoder factories, both renderers and the
        // texture helper, so it must exist before createWebRtcObjects and createWebRtcVideo run.
        rootEglBase = EglBase.create()
        Log.d(TAG, "VIDEO_FPS: $VIDEO_FPS", 5)
        Log.d(TAG, "VIDEO_BITRATE: $VIDEO_BITRATE", 5)

        // The STUN host is derived from the region; for region "us-west-2" this gives
        // stun:stun.kinesisvideo.us-west-2.amazonaws.com:443.
        val stunServer = String.format("stun:stun.kinesisvideo.%s.amazonaws.com:443", mRegion)
        val stunIceServer = PeerConnection.IceServer.builder(stunServer).createIceServer()
        peerIceServers.add(stunIceServer)

        // Each TURN entry takes the username and password at the same index; a null URI list
        // leaves only the STUN server.
        iceServerUriList?.let {
            for (i in it.indices) {
                val iceServerUri = it[i]
                // Each entry is a List<String> of the server's URIs, each kept as its own URL. The
                // username and password lists are read at the same index and must be at least as
                // long as the URI list.
                val iceServer = PeerConnection.IceServer.builder(iceServerUri)
                    .setUsername(iceServerUserNameList!![i])
                    .setPassword(iceServerPasswordList!![i])
                    .createIceServer()

                Log.d(TAG, "IceServer details (TURN) = ${iceServer.urls}", 1)
                peerIceServers.add(iceServer)
            }
        }

    }


    /**
     * finishing activity after stream time is ended.
     */
    private fun finishActivity(millisecond: Long) {
        // A zero or negative time means the stream has no timed end. For 60000 ms the stopped
        // message is posted at 58300 ms and finish() at 59300 ms, so the message goes out 1 s
        // before the activity closes.
        if (millisecond > 0) {
            Handler().postDelayed({
                // When online and bound the stopped status is sent now; otherwise it is handed to
                // saveKinesisMessages, and nothing happens if the service is not bound.
                if (NetworkUtils.isOnline(this) && uploadService != null) {
                    uploadService!!.sendKinesisStatusMsg(
                        channelName!!,
                        getString(R.string.stopped),
                        SNSId
                    )
                } else {
                    uploadService?.saveKinesisMessages(
                        channelName!!,
                        getString(R.string.stopped),
                        SNSId
                    )
                }
            }, millisecond - 1700)

            Handler().postDelayed({
                finish()
            }, millisecond - 700)
        }
    }

    /**
     * Connecting to the signaling service; as viewer, sending an offer message to the peer.
     */
    private fun initWsConnection() {
        // The channel ARN is added as a query parameter before the URL is signed in getSignedUri.
        val wssUrl = "$mWssEndpoint?X-Amz-ChannelARN=$mChannelArn"
        // Callbacks from the signaling client; the offer path is used as master and the answer
        // path as viewer, and both feed the ICE candidate queueing below.
        val signalingListener: SignalingListener = object : SignalingListener {
            override fun onSdpOffer(offerEvent: Event?) {
                Log.d(TAG, "Received SDP Offer: Setting Remote Description ", 1)
                // parseOfferEvent returning null throws here, as does a missing localPeer, which
                // only exists if createLocalPeerConnection already ran.
                val sdpOfferString = Event().parseOfferEvent(offerEvent!!)!!
                localPeer!!.setRemoteDescription(
                    KinesisVideoSdpObserver(),
                    SessionDescription(
                        SessionDescription.Type.OFFER,
                        sdpOfferString
                    )
                )
                // Recorded after the remote description so createSdpAnswer and later ICE messages
                // are addressed to the peer that sent this offer.
                recipientClientId = offerEvent.getSenderClientId()
                Log.d(
                    TAG,
                    "Received SDP offer for client ID: $recipientClientId.Creating answer",
                    1
                )
                createSdpAnswer()
            }

            override fun onSdpAnswer(answerEvent: Event?) {
                Log.d(TAG, "SDP answer received from signaling", 1)
                val sdpAnswerString = Event().parseSdpEvent(answerEvent!!)!!
                val sdpAnswer = SessionDescription(SessionDescription.Type.ANSWER, sdpAnswerString)
                localPeer!!.setRemoteDescription(KinesisVideoSdpObserver(), sdpAnswer)
                Log.d(TAG, "Answer Client ID: " + answerEvent.getSenderClientId(), 1)
                // Registering the sender marks its SDP exchange as done, so later candidates are
                // added at once and the queued ones are flushed next.
                peerConnectionFoundMap[answerEvent.getSenderClientId()] = localPeer
                handlePendingIceCandidates(answerEvent.getSenderClientId())
            }

            override fun onIceCandidate(message: Event?) {
                Log.d(TAG, "Received IceCandidate from remote ", 1)
                val iceCandidate = Event().parseIceCandidate(message!!)!!
                checkAndAddIceCandidate(message, iceCandidate)
            }

            override fun onError(errorMessage: Event?) {
                Log.d(TAG, "Received error message$errorMessage", 5)
            }

            override fun onException(e: Exception?) {
                Log.d(TAG, "Signaling client returned exception " + e?.message, 5)
                // Only sets the flag; onPostCreate reads it once, so an exception raised after the
                // connect does not close the activity.
                gotException = true
            }
        }

        // Called from onPostCreate on the main thread, so runOnUiThread runs the block at once and
        // mCreds is set before getSignedUri reads it.
        runOnUiThread {
            val aws3TransferUtilsInstance = AWS3TransferUtils.getInstance(
                this@KinesisStreamActivity
            )
            mCreds = aws3TransferUtilsInstance?.credentialsProvider?.credentials
        }
        val signedUri = getSignedUri(wssUrl)


        // Master builds the peer connection before connecting so an incoming offer finds
        // localPeer; a viewer creates it in createSdpOffer.
        if (master)
            createLocalPeerConnection()

        signedUri.toString().let {
            try {
                // The client connects inside its constructor; any failure leaves client as it was
                // and raises gotException.
                client = SignalingServiceWebSocketClient(
                    it, signalingListener, Executors.newFixedThreadPool(15)
                )
            } catch (e: Exception) {
                gotException = true
                Log.d(TAG, "exception in client connection : ${e.message}", 5)
            }
        }

        if (isValidClient()) {
            Log.d(TAG, "Client connected to Signaling service ${client?.isOpen!!}", 1)

            // send start message
            Handler().postDelayed({
                //send live-stream started message
                uploadService?.sendKinesisStatusMsg(
                    channelName!!,
                    getString(R.string.started),
                    SNSId
                )
            }, 1000)

            // A viewer opens the negotiation itself by sending an offer as soon as the socket is
            // open.
            if (!master) {
                Log.d(
                    TAG,
                    "Signaling service is connected: Sending offer as viewer to remote peer",
                    1
                )
                createSdpOffer()
            }
        } else {
            Log.e(TAG, "Error in connecting to signaling service")
            gotException = true
        }
    }

    /**
     * True only when a client exists and its socket reports open; callers use it before sending
     * signaling messages.
     */
    private fun isValidClient(): Boolean {
        return client != null && client?.isOpen!!
    }

    /**
     * @param senderClientId client id of the sender,
     * once the sessions are exchanged between the two peers, adds the queued ice candidates
     */
    private fun handlePendingIceCandidates(senderClientId: String?) {
        Log.d(
            TAG,
            "Pending ice candidates found? " + pendingIceCandidatesMap[senderClientId],
            1
        )
        val pendingIceCandidates = pendingIceCandidatesMap[senderClientId] ?: return
        while (!pendingIceCandidates.isEmpty()) {
            val iceCandidate = pendingIceCandidates.peek()
            val peerConnection = peerConnectionFoundMap[senderClientId]
            val success = peerConnection!!.addIceCandidate(iceCandidate)
            Log.d(
                TAG, "Added ice candidate after SDP exchange " + iceCandidate + " " +
                        (if (success)
                            "Successfully"
                        else
                            "Failed"), 1
            )
            pendingIceCandidates.remove()
        }
        pendingIceCandidatesMap.remove(senderClientId)
    }


    /**
     * Candidates from a sender without a registered peer connection are queued, because adding a
     * candidate before the remote description is set fails; otherwise the candidate is added
     * directly and the result logged.
     */
    private fun checkAndAddIceCandidate(message: Event, iceCandidate: IceCandidate) {
        if (!peerConnectionFoundMap.containsKey(message.getSenderClientId())) {
            Log.d(
                TAG, "SDP exchange is not complete. Ice candidate " + iceCandidate +
                        " + added to pending queue", 1
            )
            val senderClientId = message.getSenderClientId()
            // The first candidate from a sender creates a new LinkedList queue; later ones are
            // appended to the existing queue.
            if (pendingIceCandidatesMap.containsKey(senderClientId)) {
                val iceCandidateList = pendingIceCandidatesMap[message.getSenderClientId()]
                iceCandidateList!!.add(iceCandidate)
                pendingIceCandidatesMap[message.getSenderClientId()!!] = iceCandidateList
            } else {
                val iceCandidateList: Queue<IceCandidate> = LinkedList()
                iceCandidateList.add(iceCandidate)
                pendingIceCandidatesMap[message.getSenderClientId()!!] = iceCandidateList
            }
        } else {
            Log.d(TAG, "Peer connection found already", 1)
            val peerConnection = peerConnectionFoundMap[message.getSenderClientId()]
            val success = peerConnection!!.addIceCandidate(iceCandidate)
            Log.d(
                TAG, "Added ice candidate " + iceCandidate + " " +
                        (if (success) "Successfully" else "Failed"), 1
            )
        }
    }

    /**
     * Signaling starts here, after the views and WebRTC objects exist; any exception or an
     * unopened socket finishes the activity with an error toast.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initWsConnection()
        if (gotException || !isValidClient()) {
            notifySignalingConnectionFailed()
        } else {
            Toast.makeText(this, "Signaling Connected", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * finish() is called before the toast; the toast is still shown as the activity closes.
     */
    private fun notifySignalingConnectionFailed() {
        Log.d(TAG, "notifySignalingConnectionFailed: Connection error to signaling", 5)
        finish()
        Toast.makeText(this, "Connection error to signaling", Toast.LENGTH_LONG).show()
    }


    /**
     * Always uses the Camera2 enumerator.
     */
    private fun createVideoCapturer(): VideoCapturer? {
        Logging.d(TAG, "Create camera")
        return createCameraCapturer(Camera2Enumerator(this))
    }

    /**
     * Unknown names fall back to device "0"; for example a requested "5" that is not in
     * deviceNames captures from "0". Returns null when the enumerator cannot create a capturer.
     */
    private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        if (streamCamera.isNullOrEmpty() || !enumerator.deviceNames.contains(streamCamera)) {
            streamCamera = "0"
        }

        val videoCapturer = enumerator.createCapturer(streamCamera, null)

        if (videoCapturer == null) {
            return null
        }
        Log.d(TAG, "videoCapturer: ${videoCapturer.toString()}", 5)
        return videoCapturer
    }


    /**
     * Creating the local peer connection instance
     */
    private fun createLocalPeerConnection() {
        // Bundling, unified plan, RTCP mux and ECDSA certificates come from this configuration;
        // continual gathering makes onIceCandidate fire again as the network changes, and each new
        // candidate is sent to the peer.
        val configuration = PeerConnection.RTCConfiguration(peerIceServers)
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        configuration.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        configuration.keyType = PeerConnection.KeyType.ECDSA
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        localPeer = peerConnectionFactory?.createPeerConnection(
            configuration,
            object : KinesisVideoPeerConnection() {

                // Each local candidate is wrapped by createIceCandidateMessage and sent to
                // recipientClientId through the shared client, if one exists.
                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    super.onIceCandidate(iceCandidate)
                    val iceCandidateMessage = createIceCandidateMessage(iceCandidate)
                    Log.d(TAG, "Sending IceCandidate to remote peer " + iceCandidate, 1)
                    client?.sendIceCandidate(iceCandidateMessage)
                }

                // Remote media is handed to addRemoteStreamToVideoView, which plays audio on the
                // speaker and renders video.
                override fun onAddStream(mediaStream: MediaStream) {
                    super.onAddStream(mediaStream)
                    Log.d(TAG, "Adding remote video stream (and audio) to the view", 1)
                    addRemoteStreamToVideoView(mediaStream)
                }

                // Messages on a data channel opened by the remote peer are shown as a notification
                // plus a toast on the UI thread.
                override fun onDataChannel(dataChannel: DataChannel) {
                    super.onDataChannel(dataChannel)
                    dataChannel.registerObserver(object : DataChannel.Observer {
                        override fun onBufferedAmountChange(l: Long) {

                        }

                        override fun onStateChange() {
                            Log.d(
                                TAG,
                                "Remote Data Channel onStateChange: state: ${dataChannel.state()}",
                                1
                            )
                        }

                        override fun onMessage(buffer: DataChannel.Buffer) {
                            runOnUiThread {
                                val data: ByteArray
                                // Uses the backing array when the buffer has one, otherwise copies
                                // the remaining bytes out of the buffer.
                                if (buffer.data.hasArray()) {
                                    data = buffer.data.array()
                                } else {
                                    data = ByteArray(buffer.data.remaining())
                                    buffer.data.get(data)
                                }
                                // The payload is decoded with the platform default charset and
                                // shown as the notification text.
                                val notification = NotificationCompat.Builder(
                                    applicationContext,
                                    CHANNEL_ID
                                )
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(
                                        BitmapFactory.decodeResource(
                                            applicationContext.resources,
                                            R.mipmap.ic_launcher
                                        )
                                    )
                                    .setContentTitle("Message from Peer!")
                                    .setContentText(String(data, Charset.defaultCharset()))
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setAutoCancel(true)

                                val notificationMgr = NotificationManagerCompat.from(
                                    applicationContext
                                )

                                notificationMgr.notify(mNotificationId++, notification.build())
                                Toast.makeText(
                                    applicationContext,
                                    "New message from peer, check notification.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    })
                }

            }
        )

        if (localPeer != null) {
            // Requests one stats report and logs every entry of it.
            localPeer!!.getStats(object : RTCStatsCollectorCallback {
                override fun onStatsDelivered(report: RTCStatsReport?) {
                    report?.statsMap?.forEach { (s, data) ->
                        Log.d(TAG, "Stats: $s ,$data", 5)
                    }
                }
            })

            Log.d(TAG, "SharedPrefsHelper HA_VALUE :" + SharedPrefsHelper.getInstance(this)!!.has(
                "HA_VALUE"), 5)

            // With a configured bitrate the bounds are a tenth and ten times of it, e.g. 1000000
            // gives min 100000 and max 10000000. With 0 the fixed 300000 and 3000000 bounds are
            // kept and the start bitrate becomes the default constant.
            var minBitrate = 300000f
            var maxBitrate = 3000000f

            if (VIDEO_BITRATE != 0) {
                minBitrate = (VIDEO_BITRATE / 10).toFloat()

                maxBitrate = (VIDEO_BITRATE * 10).toFloat()
            } else {
                VIDEO_BITRATE = Constants.KINESIS_BITRATE_DEFAULT

            }

            // Sets minimum, start and maximum bitrate, in that order, on the peer connection; it
            // returns whether the update took effect.
            val updateRtc = localPeer!!.setBitrate(
                minBitrate.toInt(),
                VIDEO_BITRATE,
                maxBitrate.toInt()
            )
            Log.d(TAG, "bitrate ${VIDEO_BITRATE}", 1)
            Log.d(TAG, "Update rtc connection bitrate ${if (updateRtc) "successful" else "failed"}", 5)
        }

        // The data channel and tracks are added right after creation so they are part of the offer
        // or answer that follows.
        addDataChannelToLocalPeer()
        addStreamToLocalPeer()
    }

    /**
     * Builds the ICE_CANDIDATE signaling message: the candidate, sdpMid and sdpMLineIndex are
     * joined into a JSON string, then Base64 encoded URL-safe, without padding or line breaks.
     */
    fun createIceCandidateMessage(iceCandidate: IceCandidate): Message {
        val sdpMid = iceCandidate.sdpMid
        val sdpMLineIndex = iceCandidate.sdpMLineIndex
        val iceCandidateString =
            "{\"candidate\":\"" + iceCandidate.sdp + "\",\"sdpMid\":\"" + sdpMid + "\",\"sdpMLineIndex\":" + sdpMLineIndex + "}"
        // As master the sender id is empty; as viewer it is mClientId, which must not be null.
        val senderClientId = if (master) "" else mClientId!!
        return Message(
            "ICE_CANDIDATE",
            recipientClientId,
            senderClientId,
            String(
                Base64.encode(
                    iceCandidateString.toByteArray(Charsets.UTF_8),
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                ),
                Charsets.UTF_8
            )
        )
    }

    /**
     * Tracks are first added to a local media stream so both can be sent under that stream's id;
     * the video track is taken from index 0.
     */
    private fun addStreamToLocalPeer() {
        //creating local mediaStream
        val stream = peerConnectionFactory!!.createLocalMediaStream(LOCAL_MEDIA_STREAM_LABEL)
        if (!stream.addTrack(localVideoTrack))
            Log.e(TAG, "Add video track failed")
        localPeer!!.addTrack(stream.videoTracks[0], listOf(stream.id))
        if (isAudioSent) {
            if (!stream.addTrack(localAudioTrack))
                Log.e(TAG, "Add audio track failed")
            // The audio track is added to the peer only if it really joined the stream.
            if (stream.audioTracks.size > 0) {
                localPeer!!.addTrack(stream.audioTracks[0], listOf(stream.id))
                Log.d(
                    TAG, "Sending audio track ",
                    1
                )
            }
        }
    }

    private fun addDataChannelToLocalPeer() {
        Log.d(TAG, "Data channel addDataChannelToLocalPeer", 1)
        // The label includes mClientId, so each client's local data channel gets its own name.
        val channel = localPeer!!.createDataChannel("data-channel-of-$mClientId", DataChannel.Init())
        channel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(l: Long) {
                Log.d(
                    TAG,
                    "Local Data Channel onBufferedAmountChange called with amount $l",
                    1
                )
            }

            override fun onStateChange() {
                Log.d(
                    TAG,
                    "Local Data Channel onStateChange: state: ${channel.state()}",
                    1
                )
            }

            override fun onMessage(buffer: DataChannel.Buffer) {}
        })
    }

    /**
     * Used by the viewer: builds an offer that asks for both video and audio from the remote peer
     * and sends it with mClientId as sender.
     */
    private fun createSdpOffer() {
        val sdpMediaConstraints = MediaConstraints()
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                "true"
            )
        )
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio",
                "true"
            )
        )

        // The viewer reaches here without a peer connection, so it is created on first use.
        if (localPeer == null) {
            createLocalPeerConnection()
        }

        localPeer!!.createOffer(object : KinesisVideoSdpObserver() {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {

                super.onCreateSuccess(sessionDescription)

                localPeer!!.setLocalDescription(KinesisVideoSdpObserver(), sessionDescription)

                val sdpOfferMessage = Message.createOfferMessage(sessionDescription, mClientId)
                // The offer goes out only while the socket is open; otherwise the activity
                // finishes with the connection error toast.
                if (isValidClient()) {
                    client?.sendSdpOffer(sdpOfferMessage)
                } else {
                    notifySignalingConnectionFailed()
                }
            }
        }, sdpMediaConstraints)
    }

    /**
     * Shrinks the local preview to a quarter of the display in each dimension, e.g. a 1080 by 2340
     * display gives a 270 by 585 view.
     */
    private fun resizeLocalView() {
        val displayMetrics = DisplayMetrics()
        val videoViewParams = localView!!.layoutParams
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        videoViewParams.height = (displayMetrics.heightPixels * 0.25).toInt()
        videoViewParams.width = (displayMetrics.widthPixels * 0.25).toInt()
        localView!!.layoutParams = videoViewParams
    }

    /**
     * Used by the master after an offer is set: creates the answer, sets it locally, sends it to
     * recipientClientId, then registers the peer and flushes that sender's queued candidates.
     */
    private fun createSdpAnswer() {
        localPeer!!.createAnswer(object : KinesisVideoSdpObserver() {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                Log.d("KinesisVideoSdpObserver", "Creating answer : success", 1)
                super.onCreateSuccess(sessionDescription)
                localPeer!!.setLocalDescription(KinesisVideoSdpObserver(), sessionDescription)
                val sdpAnswerMessage = Message.createAnswerMessage(
                    sessionDescription, master,
                    recipientClientId
                )
                client?.sendSdpAnswer(sdpAnswerMessage)
                peerConnectionFoundMap[recipientClientId] = localPeer
                handlePendingIceCandidates(recipientClientId)
            }
        }, MediaConstraints())
    }

    /**
     * Must run before addRemoteStreamToVideoView and onDestroy, both of which use audioManager
     * with !!.
     */
    private fun setupVolumeControl() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        originalAudioMode = audioManager!!.mode
        originalSpeakerphoneOn = audioManager!!.isSpeakerphoneOn
    }


    /**
     * Takes the first video and audio track of a remote stream. Audio turns on communication mode
     * and speakerphone; video view work is posted to the UI thread, where the local preview
     * shrinks and the remote view starts rendering.
     */
    fun addRemoteStreamToVideoView(stream: MediaStream) {
        var remoteVideoTrack: VideoTrack? = null
        var remoteAudioTrack: AudioTrack? = null

        if (stream.videoTracks != null && stream.videoTracks.size > 0) {
            remoteVideoTrack = stream.videoTracks[0]
        }

        if (stream.audioTracks != null && stream.audioTracks.size > 0) {
            remoteAudioTrack = stream.audioTracks[0]
        }

        if (remoteAudioTrack != null) {
            remoteAudioTrack.setEnabled(true)
            Log.d(
                TAG, "remoteAudioTrack received: State=" + remoteAudioTrack.state().name,
                1
            )
            // Set audio output to speaker.
            val audioManager: AudioManager = audioManager!!
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true
        }

        if (remoteVideoTrack != null) {
            runOnUiThread {
                try {
                    Log.d(
                        TAG, "remoteVideoTrackId=" + remoteVideoTrack.id()
                                + " videoTrackState=" + remoteVideoTrack.state(),
                        1
                    )
                    //remote video view
                    resizeLocalView()
                    remoteVideoTrack.addSink(remoteView)
                } catch (e: Exception) {
                    Log.e(TAG, "Error in setting remote video view$e")
                }
            }
        } else {
            Log.e(TAG, "Error in setting remote track")
        }
    }

    /**
     * Signs the websocket URL with Signature V4 from mCreds, adding the session token for session
     * credentials and an empty token otherwise; missing credentials or region throw here.
     */
    private fun getSignedUri(masterEndpoint: String): URI {
        val endpointUri = URI.create(masterEndpoint)
        return AwsV4Signer.sign(
            endpointUri, mCreds!!.awsAccessKeyId, mCreds!!.awsSecretKey,
            if (mCreds is AWSSessionCredentials) (mCreds as AWSSessionCredentials).sessionToken else "",
            URI.create(mWssEndpoint), mRegion!!
        )!!
    }

    /**
     * Logs transmitted bytes for the stream, restores audio, releases the EGL context, renderers,
     * peer connection, video source and capturer, disconnects the shared client, clears both ICE
     * maps and restarts compression.
     */
    override fun onDestroy() {

        val endTX = TrafficStats.getTotalTxBytes()
        Log.d(TAG, "data usage at end: $endTX}", 5)
        Log.d(TAG, "total data usage for this live-stream : ${endTX - mStartTX}", 5)

        // Clears the process-wide default uncaught exception handler, not only one for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(null)
        //Restoring audio.
        audioManager!!.mode = originalAudioMode
        audioManager!!.isSpeakerphoneOn = originalSpeakerphoneOn

        if (rootEglBase != null) {
            rootEglBase!!.release()
            rootEglBase = null
        }

        if (remoteView != null) {
            remoteView!!.release()
            remoteView = null
        }

        if (localPeer != null) {
            localPeer!!.dispose()
            localPeer = null
        }

        if (videoSource != null) {
            videoSource!!.dispose()
            videoSource = null
        }

        if (videoCapturer != null) {
            try {
                videoCapturer!!.stopCapture()
            } catch (exception: InterruptedException) {
                Log.e(TAG, "Failed to stop webrtc video capture. ")
            }
            videoCapturer = null
        }
        if (localView != null) {
            localView!!.release()
            localView = null
        }

        // The client is a shared static field, so clearing it here also affects any other code
        // reading it.
        if (client != null) {
            client?.disconnect()
            client = null
        }

        peerConnectionFoundMap.clear()
        pendingIceCandidatesMap.clear()

        //restart compression services
        CompressionUtils.startCompressionProcess(this@KinesisStreamActivity)

        isLiveStreamRunning = false
        finish()
        super.onDestroy()
    }

    /**
     * The requested device name is only logged; switchCamera(null) moves to the capturer's next
     * camera, after which a started status is sent under the new SNS id.
     */
    override fun onSwitchCamera(deviceName: String?, newSNSId: String) {
        Logging.d(TAG, "onSwitchCamera mCameraNumber $deviceName")
        (videoCapturer as CameraVideoCapturer).switchCamera(null)
        uploadService?.sendKinesisStatusMsg(channelName!!, getString(R.string.started), newSNSId)
    }

    /**
     * Registration here is paired with unregistering in onPause; the receiver is created in
     * onActivityAttached.
     */
    override fun onResume() {
        super.onResume()
        registerReceiver()
    }

    override fun onPause() {
        super.onPause()
        if (switchCameraBroadcastReceiver != null) {
            unregisterReceiver(switchCameraBroadcastReceiver)
        }
    }

    //registers a switch camera BroadcastReceiver
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        // Only broadcasts with this action reach the switch camera receiver.
        intentFilter.addAction("com.cc1.dashcam.SwitchCameraBroadcastReceiver")
        if (switchCameraBroadcastReceiver != null) {
            registerReceiver(
                switchCameraBroadcastReceiver, intentFilter
            )
        }
    }

    /**
     * Back is disabled, so the stream ends through the timer, a signaling failure or another call
     * to finish().
     */
    override fun onBackPressed() {
        //do not allow back
    }

    /**
     * The first encoder factory only logs the codecs the device supports; a second, identically
     * configured instance is given to the peer connection factory.
     */
    private fun createWebRtcObjects() {
        // Encoder factory, used here to log the supported codecs.
        val encoderFactory: DefaultVideoEncoderFactory = DefaultVideoEncoderFactory(
            rootEglBase?.eglBaseContext, ENABLE_INTEL_VP8_ENCODER, ENABLE_H264_HIGH_PROFILE
        )

        val supportedEncoders = encoderFactory.supportedCodecs
        for (infos in supportedEncoders) {
            Log.d(TAG, "defaultVideoEncoderFactory.supportedCodecs = " + infos.name, 1)
        }
        encoderFactory.supportedCodecs

        //initialize the Peer Connection Factory
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(rootEglBase?.eglBaseContext))
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    rootEglBase?.eglBaseContext, ENABLE_INTEL_VP8_ENCODER,
                    ENABLE_H264_HIGH_PROFILE
                )
            )
            .createPeerConnectionFactory()
    }

    /**
     * Creates the capturer, sets up the local renderer, wires the capturer through a texture
     * helper into a video source and track, optionally creates the audio track, starts capture at
     * 1280 by 720 and VIDEO_FPS, and sets up the remote renderer.
     */
    private fun createWebRtcVideo() {
        videoCapturer = createVideoCapturer()
        localView = findViewById(R.id.local_view)
        localView?.init(rootEglBase?.eglBaseContext, null)
        localView?.setEnableHardwareScaler(true)
        videoSource = peerConnectionFactory?.createVideoSource(false)
        val textureHelper =
            SurfaceTextureHelper.create(
                Thread.currentThread().name,
                rootEglBase?.eglBaseContext
            )

        videoCapturer!!.initialize(
            textureHelper, applicationContext,
            videoSource?.capturerObserver
        )

        localVideoTrack = peerConnectionFactory?.createVideoTrack(VideoTrackID, videoSource)
        localVideoTrack?.addSink(localView)

        //create an AudioSource instance
        if (isAudioSent) {
            val audioSource = peerConnectionFactory?.createAudioSource(MediaConstraints())
            localAudioTrack = peerConnectionFactory?.createAudioTrack(AudioTrackID, audioSource)
            localAudioTrack?.setEnabled(true)

        }
        // start capturing from the camera
        videoCapturer!!.startCapture(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT, VIDEO_FPS)
        localVideoTrack?.setEnabled(true)

        remoteView = findViewById(R.id.remote_view)
        remoteView?.init(rootEglBase?.eglBaseContext, null)

    }


    /**
     * Binding here and unbinding in onStop keep the UploadService connection tied to the visible
     * lifetime of the activity.
     */
    override fun onStart() {
        super.onStart()
        // Bind to UploadService (for messaging)
        Log.d(TAG, "onStart bindService UploadService", 1)
        Intent(this, UploadService::class.java).also { intent ->
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }

    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop unbindService UploadService", 1)
        unbindService(connection)
        mBound = false
    }

    /** Defines callbacks for service binding, passed to bindService()  */
    private val connection = object : ServiceConnection {

        // The binder is cast to UploadService's LocalBinder to get the service instance used for
        // status messages.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.d(TAG, "onServiceConnected 1", 1)
            // We've bound to UploadService, cast the IBinder and get the UploadService instance
            val binder = service as UploadService<*>.LocalBinder
            uploadService = binder.service
            mBound = true
            Log.d(TAG, "onServiceConnected 2", 1)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
            Log.d(TAG, "onServiceDisconnected", 1)
            uploadService = null
        }
    }
}
