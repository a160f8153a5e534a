package com.cc1.dashcam.support

import com.cc1.dashcam.servers.SelfSigned
import java.io.File

/**
 * The AWS SDK's HTTPS layer takes the JVM's trust store once, at its first call: the test classes that
 * reach AWS stand-ins all serve this one certificate, which names every host they stand in for.
 */
val awsStandInStore: File by lazy {
    SelfSigned.store("api.fleetcam.example", "fleetcam-videos.s3.amazonaws.com", "s3.amazonaws.com",
        "kinesisvideo.us-east-1.amazonaws.com", "m-standin.kinesisvideo.us-east-1.amazonaws.com", "ws.fleetcam.example")
}
