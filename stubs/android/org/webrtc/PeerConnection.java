/*
 * Stands in for org.webrtc.PeerConnection of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here). No media is encoded or sent. It makes offers and answers in SDP
 * from its tracks, data channels and the remote offer; gathers host candidates of a real UDP
 * socket (the STUN/TURN servers of the configuration are not contacted); checks connectivity over
 * that socket with the candidates the other side sends, and carries data channel messages over it;
 * announces the remote stream that the remote description sends; and reports every result and
 * state change to its Observer / SdpObserver on one signaling thread, as WebRTC does.
 */
package org.webrtc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public enum BundlePolicy { MAXBUNDLE }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum TcpCandidatePolicy { ENABLED }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy;
        public SdpSemantics sdpSemantics;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public TcpCandidatePolicy tcpCandidatePolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * Lacks WebRTC's CLOSED state and the provisional-answer states.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * Has no FAILED, DISCONNECTED or CLOSED, unlike WebRTC's, so a lost or closed link is never
     * reported.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED }

    /**
     * Lacks callbacks of WebRTC's Observer such as onRenegotiationNeeded and
     * onIceCandidatesRemoved, so those are never fired here.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);
    }

    private static final String RTP = "UDP/TLS/RTP/SAVPF";

    private final List<IceServer> iceServers;
    private final Observer observer;
    private final VideoCodecInfo[] videoCodecs;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PeerConnection signaling");
        thread.setDaemon(true);
        return thread;
    });
    private final DatagramSocket socket;
    private final String ufrag = UUID.randomUUID().toString().substring(0, 8);
    private final String pwd = UUID.randomUUID().toString().replace("-", "");
    private final long sessionId = System.nanoTime() & Long.MAX_VALUE;
    private int sdpVersion;

    private final List<MediaStreamTrack> localTracks = new CopyOnWriteArrayList<MediaStreamTrack>();
    private final Map<String, DataChannel> dataChannels = new ConcurrentHashMap<String, DataChannel>();
    private final List<InetSocketAddress> remoteCandidates = new CopyOnWriteArrayList<InetSocketAddress>();
    private final List<MediaStreamTrack> remoteTracks = new ArrayList<MediaStreamTrack>();
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();

    // Set and read on the signaling thread; volatile where other threads read them.
    private SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile String remoteUfrag;
    private volatile InetSocketAddress remoteAddress;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private volatile Integer targetBitrate;

    PeerConnection(RTCConfiguration configuration, Observer observer, VideoCodecInfo[] videoCodecs)
            throws SocketException {
        this.iceServers = configuration.iceServers;
        this.observer = observer;
        this.videoCodecs = videoCodecs;
        socket = new DatagramSocket();
        Thread receiver = new Thread(this::receive, "PeerConnection network");
        receiver.setDaemon(true);
        receiver.start();
    }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        // Ignores the stream ids and returns nothing in this stub; WebRTC's addTrack returns an
        // RtpSender and tags the track with those ids.
        localTracks.add(track);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, this);
        // A second channel with the same label replaces the first in this map; WebRTC keeps both,
        // as labels need not be unique.
        dataChannels.put(label, channel);
        signalingThread.execute(() -> {
            if (iceState == IceConnectionState.CONNECTED) {
                open(channel);
            }
        });
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            StringBuilder body = new StringBuilder();
            List<String> mids = new ArrayList<String>();
            for (String kind : new String[] {"video", "audio"}) {
                String receiveKey = kind.equals("video") ? "OfferToReceiveVideo" : "OfferToReceiveAudio";
                boolean receive = false;
                for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                    receive |= pair.getKey().equals(receiveKey) && pair.getValue().equals("true");
                }
                boolean send = hasLocalTrack(kind);
                if (send || receive) {
                    appendSection(body, mids, kind, direction(send, receive), localCodecs(kind));
                }
            }
            if (!dataChannels.isEmpty()) {
                appendSection(body, mids, "application", null, Collections.<String>emptyList());
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(mids, body)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer needs a remote offer; state is " + signalingState);
                return;
            }
            StringBuilder body = new StringBuilder();
            List<String> mids = new ArrayList<String>();
            for (Section remote : sections(remoteDescription.description)) {
                if (remote.kind.equals("application")) {
                    appendSection(body, mids, "application", null, Collections.<String>emptyList());
                    continue;
                }
                List<String> rtpmaps = new ArrayList<String>();
                for (String rtpmap : remote.rtpmaps) {
                    if (remote.kind.equals("audio") || supportsVideoCodec(rtpmap)) {
                        rtpmaps.add(rtpmap);
                    }
                }
                boolean send = remote.receives() && hasLocalTrack(remote.kind);
                String direction = rtpmaps.isEmpty() ? "inactive" : direction(send, remote.sends());
                appendSection(body, mids, remote.kind, direction, rtpmaps.isEmpty() ? remote.rtpmaps : rtpmaps);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(mids, body)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(sdp.type, true);
            if (next == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            if (gatheringState == IceGatheringState.NEW) {
                gather();
            }
            check();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(sdp.type, false);
            String otherUfrag = sdp.description == null ? null : attribute(sdp.description, "ice-ufrag");
            if (next == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            if (otherUfrag == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription: no v=0 line or no ice-ufrag");
                return;
            }
            remoteDescription = sdp;
            remoteUfrag = otherUfrag;
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            announceRemoteStream(sdp.description);
            check();
        });
    }

    /** Takes a candidate once the remote description is set, as WebRTC does; false otherwise. */
    public boolean addIceCandidate(IceCandidate candidate) {
        // candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type> ...
        String[] parts = candidate.sdp.split(" ");
        // Only UDP candidates are taken here; WebRTC also takes TCP ones.
        if (remoteDescription == null || parts.length < 8 || !parts[2].equalsIgnoreCase("udp")) {
            return false;
        }
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(parts[4], Integer.parseInt(parts[5]));
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (address.isUnresolved()) {
            return false;
        }
        remoteCandidates.add(address);
        signalingThread.execute(this::check);
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        signalingThread.execute(() -> {
            long now = System.currentTimeMillis() * 1000;
            int open = 0;
            for (DataChannel channel : dataChannels.values()) {
                open += channel.state() == DataChannel.State.OPEN ? 1 : 0;
            }
            Map<String, Object> connection = new HashMap<String, Object>();
            connection.put("dataChannelsOpened", open);
            connection.put("signalingState", signalingState.name());
            Map<String, Object> transport = new HashMap<String, Object>();
            transport.put("iceState", iceState.name());
            transport.put("localPort", socket.getLocalPort());
            transport.put("remoteCandidates", remoteCandidates.size());
            transport.put("bytesSent", bytesSent.get());
            transport.put("bytesReceived", bytesReceived.get());
            // targetBitrate, localPort, remoteCandidates and iceServers are made up for this stub;
            // WebRTC's transport stats have no such members.
            transport.put("targetBitrate", targetBitrate);
            transport.put("iceServers", iceServers == null ? 0 : iceServers.size());
            Map<String, RTCStats> stats = new HashMap<String, RTCStats>();
            stats.put("P", new RTCStats(now, "peer-connection", "P", connection));
            stats.put("T", new RTCStats(now, "transport", "T", transport));
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    /** Keeps the start bitrate when min <= start <= max (null meaning no bound); false otherwise. */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        long low = min == null ? 0 : min;
        long start = current == null ? low : current;
        long high = max == null ? Long.MAX_VALUE : max;
        if (low < 0 || low > start || start > high) {
            return false;
        }
        targetBitrate = current;
        return true;
    }

    public void dispose() {
        signalingThread.shutdownNow();
        socket.close();
        for (MediaStreamTrack track : remoteTracks) {
            track.state = MediaStreamTrack.State.ENDED;
        }
        for (DataChannel channel : dataChannels.values()) {
            channel.state = DataChannel.State.CLOSED;
        }
    }

    boolean send(DataChannel channel, DataChannel.Buffer buffer) {
        InetSocketAddress to = remoteAddress;
        if (channel.state() != DataChannel.State.OPEN || to == null) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] payload = new byte[data.remaining()];
        data.get(payload);
        return send(to, buffer.binary ? "binary" : "text", channel.label(), payload);
    }

    // ---- signaling thread ----

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        boolean offer = type == SessionDescription.Type.OFFER;
        SignalingState from = offer ? SignalingState.STABLE
                : local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (signalingState != from) {
            return null;
        }
        return !offer ? SignalingState.STABLE
                : local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void changeIce(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    private void gather() {
        gatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(gatheringState);
        String mid = attribute(localDescription.description, "mid");
        int foundation = 0;
        for (InetAddress address : hostAddresses()) {
            foundation++;
            observer.onIceCandidate(new IceCandidate(mid, 0, "candidate:" + foundation + " 1 udp "
                    + (2122260223 - foundation) + " " + address.getHostAddress() + " "
                    + socket.getLocalPort() + " typ host generation 0 ufrag " + ufrag));
        }
        gatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(gatheringState);
    }

    /** The unit's IPv4 addresses; loopback only when it has no other. */
    private static List<InetAddress> hostAddresses() {
        List<InetAddress> found = new ArrayList<InetAddress>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            found.add(address);
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Logging.d("PeerConnection", "Cannot list network interfaces: " + e);
        }
        if (found.isEmpty()) {
            found.add(InetAddress.getLoopbackAddress());
        }
        return found;
    }

    /** Sends a check to every remote candidate, once both descriptions are set. */
    private void check() {
        if (localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()
                || iceState == IceConnectionState.CONNECTED) {
            return;
        }
        if (iceState == IceConnectionState.NEW) {
            changeIce(IceConnectionState.CHECKING);
        }
        for (InetSocketAddress address : remoteCandidates) {
            send(address, "check", "", new byte[0]);
        }
    }

    private void connected(InetSocketAddress address) {
        if (iceState == IceConnectionState.CONNECTED) {
            return;
        }
        remoteAddress = address;
        changeIce(IceConnectionState.CONNECTED);
        for (DataChannel channel : dataChannels.values()) {
            if (channel.state() == DataChannel.State.CONNECTING) {
                open(channel);
            }
        }
    }

    private void open(DataChannel channel) {
        channel.changeState(DataChannel.State.OPEN);
        send(remoteAddress, "open", channel.label(), new byte[0]);
    }

    private void announceRemoteStream(String description) {
        if (!remoteTracks.isEmpty()) {
            return;
        }
        String msid = attribute(description, "msid");
        MediaStream stream = new MediaStream(msid == null ? "remote" : msid.split(" ")[0]);
        for (Section section : sections(description)) {
            if (section.sends() && section.kind.equals("video")) {
                stream.addTrack(new VideoTrack("video" + section.mid, null));
            } else if (section.sends() && section.kind.equals("audio")) {
                stream.addTrack(new AudioTrack("audio" + section.mid));
            }
        }
        remoteTracks.addAll(stream.videoTracks);
        remoteTracks.addAll(stream.audioTracks);
        if (!remoteTracks.isEmpty()) {
            observer.onAddStream(stream);
        }
    }

    /** A datagram from the other side: header "kind sender-ufrag receiver-ufrag label", newline, payload. */
    private void handle(String[] header, byte[] payload, InetSocketAddress from) {
        String kind = header[0];
        if (localDescription == null || remoteDescription == null) {
            if (kind.equals("check") && !remoteCandidates.contains(from)) {
                // Checked back once both descriptions are set, like a peer-reflexive candidate.
                remoteCandidates.add(from);
            }
            return;
        }
        if (!header[1].equals(remoteUfrag)) {
            return;
        }
        String label = header.length > 3 ? header[3] : "";
        if (kind.equals("check")) {
            send(from, "reply", "", new byte[0]);
            connected(from);
        } else if (kind.equals("reply")) {
            connected(from);
        } else if (kind.equals("open") && !dataChannels.containsKey(label)) {
            DataChannel channel = new DataChannel(label, this);
            channel.state = DataChannel.State.OPEN;
            dataChannels.put(label, channel);
            observer.onDataChannel(channel);
        } else if ((kind.equals("text") || kind.equals("binary")) && dataChannels.containsKey(label)) {
            dataChannels.get(label).deliver(new DataChannel.Buffer(ByteBuffer.wrap(payload), kind.equals("binary")));
        }
    }

    // ---- network ----

    private boolean send(InetSocketAddress to, String kind, String label, byte[] payload) {
        byte[] header = (kind + " " + ufrag + " " + remoteUfrag + " " + label + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOf(header, header.length + payload.length);
        System.arraycopy(payload, 0, data, header.length, payload.length);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
            bytesSent.addAndGet(data.length);
            return true;
        } catch (IOException e) {
            Logging.d("PeerConnection", "Cannot send to " + to + ": " + e);
            return false;
        }
    }

    private void receive() {
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return; // closed by dispose
            }
            bytesReceived.addAndGet(packet.getLength());
            int end = 0;
            while (end < packet.getLength() && buffer[end] != '\n') {
                end++;
            }
            String[] header = new String(buffer, 0, end, StandardCharsets.UTF_8).split(" ", 4);
            if (end == packet.getLength() || header.length < 3 || !header[2].equals(ufrag)) {
                continue;
            }
            byte[] payload = Arrays.copyOfRange(buffer, end + 1, packet.getLength());
            InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
            try {
                signalingThread.execute(() -> handle(header, payload, from));
            } catch (RejectedExecutionException e) {
                return; // disposed
            }
        }
    }

    // ---- SDP ----

    private boolean hasLocalTrack(String kind) {
        for (MediaStreamTrack track : localTracks) {
            if ((track instanceof VideoTrack ? "video" : "audio").equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private List<String> localCodecs(String kind) {
        List<String> rtpmaps = new ArrayList<String>();
        if (kind.equals("audio")) {
            rtpmaps.add("a=rtpmap:111 opus/48000/2");
        } else {
            for (int i = 0; i < videoCodecs.length; i++) {
                rtpmaps.add("a=rtpmap:" + (96 + i) + " " + videoCodecs[i].name + "/90000");
            }
        }
        return rtpmaps;
    }

    private boolean supportsVideoCodec(String rtpmap) {
        String codec = rtpmap.substring(rtpmap.indexOf(' ') + 1).split("/")[0];
        for (VideoCodecInfo info : videoCodecs) {
            if (info.name.equalsIgnoreCase(codec)) {
                return true;
            }
        }
        return false;
    }

    private void appendSection(StringBuilder body, List<String> mids, String kind, String direction, List<String> rtpmaps) {
        String mid = String.valueOf(mids.size());
        mids.add(mid);
        StringBuilder formats = new StringBuilder();
        for (String rtpmap : rtpmaps) {
            formats.append(' ').append(rtpmap, "a=rtpmap:".length(), rtpmap.indexOf(' '));
        }
        body.append("m=").append(kind).append(" 9 ")
                .append(kind.equals("application") ? "UDP/DTLS/SCTP webrtc-datachannel" : RTP + formats)
                .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                .append("\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n");
        if (direction != null) {
            body.append("a=").append(direction).append("\r\n");
        }
        for (String rtpmap : rtpmaps) {
            body.append(rtpmap).append("\r\n");
        }
    }

    private String sdp(List<String> mids, StringBuilder body) {
        return "v=0\r\no=- " + sessionId + " " + (++sdpVersion) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n" + body;
    }

    private static String attribute(String sdp, String name) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=" + name + ":")) {
                return line.substring(name.length() + 3).trim();
            }
        }
        return null;
    }

    /** One m= section of an SDP: its kind, mid, direction and rtpmap lines. */
    private static class Section {
        String kind;
        String mid = "";
        String direction = "sendrecv";
        final List<String> rtpmaps = new ArrayList<String>();

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }
    }

    private static List<Section> sections(String sdp) {
        List<Section> sections = new ArrayList<Section>();
        for (String line : sdp.split("\r?\n")) {
            Section last = sections.isEmpty() ? null : sections.get(sections.size() - 1);
            if (line.startsWith("m=")) {
                Section section = new Section();
                section.kind = line.substring(2).split(" ")[0];
                sections.add(section);
            } else if (last == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                last.mid = line.substring(6).trim();
            } else if (line.startsWith("a=rtpmap:")) {
                last.rtpmaps.add(line.trim());
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                last.direction = line.substring(2);
            }
        }
        return sections;
    }
}
