/*
 * Mirrors the SD card screen for the SIM: the SIM_CARD_INSERTED preference chooses the message,
 * image and voice clip, and a missing key is treated as removed. Mute state is read from the
 * MUTE_NOTIFICATION preference shared with the SD card screen. It is applied by setting the device
 * music-stream volume to zero or its maximum before the clip starts. The mute button then only
 * rewrites that preference and swaps the icon, and onStop releases the player.
 */
package com.cc1.dashcam.views.activity

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cc1.dashcam.R
import com.cc1.dashcam.model.preferences.SharedPrefsHelper

class VerifySIMCardActivity : AppCompatActivity() {
    private var mediaPlayer: MediaPlayer? = null
    private var isMuted = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_simcard)
        
        val tvMessage: TextView = findViewById(R.id.tvSIMCardMessage)
        val imageView: ImageView = findViewById(R.id.imageViewSIMCard)
        val btnDismiss: Button = findViewById(R.id.btnDismiss)
        val muteButton: ImageButton = findViewById(R.id.imageViewMuteButton)
        
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        
        // Defaults to false when the key is absent, which gives the removal message and error
        // clip.
        val isSIMCardInserted =
            if (SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!.has("SIM_CARD_INSERTED")
            ) SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!
                .get("SIM_CARD_INSERTED") as Boolean? else false
        
        // Initialize mute state from shared preferences
         isMuted =
            if (SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!.has("MUTE_NOTIFICATION"))
                SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!
                    .get("MUTE_NOTIFICATION") as Boolean else false
        
        // Set initial mute button UI
        updateMuteButtonUI(muteButton)
        
        if(isSIMCardInserted!!) {
            tvMessage.text = getString(R.string.simInsertedMessage)
            imageView.setImageResource(R.drawable.card_inserted)
            mediaPlayer = MediaPlayer.create(
                this, R.raw.sim_card_successfully_inserted_male
            )

            // Sets the device-wide music volume, which persists after the screen closes. Flags of
            // 0 apply it without the system volume panel.
            if(isMuted) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            }else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC
                    ), 0)
            }
        }else{
            tvMessage.text = getString(R.string.simCardRemovedMessage)
            imageView.setImageResource(R.drawable.sim_card_removed)
            mediaPlayer = MediaPlayer.create(
                this, R.raw.sim_card_insertion_error_male
            )
             if(isMuted) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            }else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC
                    ), 0)
            }
        }
        
        btnDismiss.setOnClickListener {
            finish()
        }
        
        muteButton.setOnClickListener {
            toggleMuteState(muteButton)
        }
        
        // Playback begins only once the volume is set, so the clip is heard at the level chosen
        // above.
        mediaPlayer?.start()
    }
    
    /**
     * Toggle mute state and update UI and preferences
     */
    private fun toggleMuteState(muteButton: ImageButton) {
        // Flipping here changes only the stored preference and the icon. The volume set in
        // onCreate is left as it was, so the current clip keeps its level.
        isMuted = !isMuted
        
        if (isMuted) {
            SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!.save("MUTE_NOTIFICATION", true)
        } else {
            SharedPrefsHelper.getInstance(this@VerifySIMCardActivity)!!.save("MUTE_NOTIFICATION", false)
        }
        
        updateMuteButtonUI(muteButton)
    }
    
    /**
     * Update mute button icon based on current mute state
     */
    private fun updateMuteButtonUI(muteButton: ImageButton) {
        if (isMuted) {
            muteButton.setImageResource(R.drawable.mute_button)
        } else {
            muteButton.setImageResource(R.drawable.unmute_button)
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing in onStop frees the player once the screen is hidden. The null check and reset
        // keep a second onStop from releasing it twice.
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        } // finally release mediaplayer
    }

}
