/*
 * Loads the dashcam's normal and locked video lists and publishes them to observers through
 * LiveData. When the view model is built, getVideoFiles resolves both folders through
 * StorageUtils, sorts their contents, posts each array and then sets a ready flag. The work runs
 * inside runBlocking, so the constructing thread waits until the listing finishes.
 * openPlayerActivity does not touch this state and just starts the player for a chosen path.
 */
package com.cc1.dashcam.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cc1.dashcam.model.utils.DateTimeUtils
import com.cc1.dashcam.model.utils.FilterUtils
import com.cc1.dashcam.model.utils.StorageUtils
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.PlayerActivity
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class VideosListingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set to true only after both arrays have been posted, so it signals that the lists are ready.
     */
    val observerVideoFiles: MutableLiveData<Boolean> = MutableLiveData()
    val observerNormalFiles: MutableLiveData<Array<File>> = MutableLiveData()
    val observerLockFiles: MutableLiveData<Array<File>> = MutableLiveData()

    fun getVideoFiles() {
        runBlocking {
            // Both lists start empty and are nullable because the sort helpers may return null;
            // the elvis fallbacks below turn null back into an empty array.
            var normalVideoListDetails: Array<File>? = arrayOf()
            var lockedVideoListDetails: Array<File>? = arrayOf()

            val job = launch {
                val normalVideoPath = StorageUtils.getVideosPath(DashCamApp.instance!!, lockVideo = false, normalVideo = true, resizedVideo = false)
                val lockedVideoPath = StorageUtils.getVideosPath(DashCamApp.instance!!, lockVideo = true, normalVideo = false, resizedVideo = false)

                val normalVideoFolder = File(normalVideoPath)
                val lockedVideoFolder = File(lockedVideoPath)

                if (normalVideoFolder.exists()) {
                    // The folder is only checked for existence; the actual list comes from
                    // FilterUtils.sortVideos, which works from the application context rather than
                    // from this folder's listing.
                    normalVideoListDetails =
                        FilterUtils.sortVideos(getApplication<Application>().baseContext)!! as Array<File>
                }
                if (lockedVideoFolder.exists()) {
                    // listFiles returns null if the path is not a readable directory, and that
                    // null goes straight to the sorter.
                    val lockedVideoList = lockedVideoFolder.listFiles()
                    lockedVideoListDetails = DateTimeUtils.sortVideos(lockedVideoList)
                }
            }
            // Waiting here makes sure both locals hold their final values before anything is
            // posted.
            job.join()

            observerNormalFiles.value = normalVideoListDetails ?: arrayOf()
            observerLockFiles.value = lockedVideoListDetails ?: arrayOf()
            // This is set last, so an observer of the flag can read both arrays already filled in.
            observerVideoFiles.value = true
        }
    }

    fun openPlayerActivity(context: Context, filePath: String) {
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("DATA", filePath)
        context.startActivity(intent)
    }

    /**
     * This runs after the property initializers above, so the LiveData fields exist before
     * getVideoFiles writes to them.
     */
    init {
        getVideoFiles()
    }
}
