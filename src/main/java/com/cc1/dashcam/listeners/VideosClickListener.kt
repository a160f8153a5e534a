/*
 * Video list callbacks for long-click selection maps, playing a file and reaching a limit.
 */
package com.cc1.dashcam.listeners

import java.util.HashMap

interface VideosClickListener {
    fun onLongClick(checkMap : HashMap<Int,Boolean>)
    fun onPlayVideo(currentPlayingFile : String)
    fun limitReached()
}
