/*
 * Mutable settings for one live stream: IDs, camera choice, timestamp and encoder values, with fps
 * and bitrate defaulting to shared constants.
 */
package com.cc1.dashcam.model.bean

import com.cc1.dashcam.model.utils.Constants

class LiveStreamPojo {
    var switchCamera: Boolean = false
    var timeInMillis: Long = 0
    var type: String? = ""
    var liveStreamId: String? = ""
    var kinesisChannelID: String? = ""
    var streamCamera: String? = ""
    var atSNSId: String? = ""
    /**
     * Type comes from the constant, so only values of that type can be assigned later.
     */
    var atFPS = Constants.KINESIS_FPS_DEFAULT_VALUE
    var bitrate = Constants.KINESIS_BITRATE_DEFAULT
    var liveStreamUrl: String? = ""

}
