/*
 * Plays the video whose path arrives in the DATA string extra, using the layout's VideoView with a
 * MediaController for playback controls.
 */
package com.cc1.dashcam.views.activity

import android.net.Uri
import android.widget.MediaController

import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityPlayerBinding

class PlayerActivity: BaseActivity() {

    private var mBinding: ActivityPlayerBinding ?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_player
    }

    override fun onActivityAttached() {
        mBinding = binding as ActivityPlayerBinding
        // The !! makes a missing extras bundle or DATA entry throw, so callers must always supply
        // it.
        val videoPath = intent.extras?.getString("DATA")!!
        initMediaController(videoPath)

    }

    private fun initMediaController(videoPath: String) {
        val mediaController = MediaController(this)
        mediaController.setAnchorView(mBinding?.videoView)
        mBinding?.videoView?.setMediaController(mediaController)
        val uri: Uri = Uri.parse(videoPath)
        mBinding?.videoView?.setVideoURI(uri)
        mBinding?.videoView?.requestFocus()
        // Playback begins as soon as the URI is set, without waiting for a tap on the controls.
        mBinding?.videoView?.start()
    }

    companion object {
        private const val TAG = "PlayerActivity"
    }
}
