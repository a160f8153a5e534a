/*
 * Lists the normal (unlocked) recordings and lets the user either move a selection into a lock
 * folder or queue it for upload. The view model's observerNormalFiles LiveData feeds the adapter,
 * and each emission clears the selection and hides the progress shown by the host
 * VideosListingActivity, which the fragment casts its activity to throughout. Both actions ask for
 * confirmation first, then read the adapter's selectedPositions keys as indices into normalFiles,
 * so those indices must refer to the array last given to the adapter. Upload binds UploadService
 * through the activity's connection, and onStop unbinds it.
 */
package com.cc1.dashcam.views.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.FragmentVideosBinding
import com.cc1.dashcam.listeners.ClickHandler
import com.cc1.dashcam.listeners.VideosClickListener
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.utils.CameraUtils
import com.cc1.dashcam.model.utils.DialogUtils
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.viewmodel.VideosListingViewModel
import com.cc1.dashcam.views.activity.VideosListingActivity
import com.cc1.dashcam.views.adapters.VideosAdapter
import java.io.File

/**
 * Acts as the adapter's VideosClickListener and as the data-binding handler for the two action
 * buttons.
 */
class NormalFragment : Fragment(), VideosClickListener, ClickHandler {
    private var viewModel: VideosListingViewModel? = null

    private val TAG = NormalFragment::class.java.name
    /**
     * Index source for selectedPositions keys; it is replaced on every observer emission and on
     * every update call.
     */
    private var normalFiles: Array<File>? = null
    private var mBinding: FragmentVideosBinding? = null
    /**
     * Created once with the fragment, not with the view, so it survives a later onCreateView that
     * inflates a new binding.
     */
    private var videosAdapter = VideosAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProvider(this).get(VideosListingViewModel::class.java)
        // Observation begins before any view exists; the observer skips emissions while mBinding
        // is still null.
        observeNormalFiles()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_videos, container, false)
        return mBinding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mBinding?.btnMove?.text = getString(R.string.move_to_lock)
        mBinding?.btnUpload?.text = getString(R.string.upload_to_server)
        mBinding?.handler = this
        mBinding?.recyclerView?.adapter = videosAdapter
        // Requires that the view model has already published a list, otherwise the !! throws.
        normalFiles = viewModel?.observerNormalFiles?.value!!
        setVideosAdapter(normalFiles)
    }

    /**
     * Unlike the observer, this leaves the current selection and long-click mode untouched.
     */
    fun update(files: Array<File>) {
        this.normalFiles = files
        setVideosAdapter(normalFiles)
    }

    /**
     * A null array is ignored, so the adapter keeps whatever it already shows.
     */
    private fun setVideosAdapter(array: Array<File>?) {
        if (array != null) {
            videosAdapter.add(array)
        }
    }

    /**
     * hashMap is the current selection; when it becomes empty, selection mode is switched off and
     * both action buttons are hidden.
     */
    override fun onLongClick(hashMap: HashMap<Int, Boolean>) {
        if (hashMap.size > 0) {
            mBinding?.btnMove?.visibility = View.VISIBLE
            mBinding?.btnUpload?.visibility = View.VISIBLE
        } else {
            videosAdapter.longClick = false
            mBinding?.btnMove?.visibility = View.GONE
            mBinding?.btnUpload?.visibility = View.GONE
        }
    }

    override fun onPlayVideo(filePath: String) {
        viewModel?.openPlayerActivity(requireContext(), filePath)
    }

    private fun observeNormalFiles() {
        viewModel?.observerNormalFiles?.observe(this, Observer<Array<File>> { files ->
            if (mBinding != null) {
                // Old selected indices would point at the wrong entries of the new array, so the
                // selection is dropped first.
                videosAdapter.selectedPositions.clear()
                videosAdapter.longClick = false
                (activity as VideosListingActivity).setProgress(false, false)
                normalFiles = files
                setVideosAdapter(normalFiles!!)
            }
        })
    }

    override fun limitReached() {
        // Assumes the view is still bound when the adapter reports the limit.
        Utilities.showSnackbar(mBinding!!.root, getString(R.string.limit))
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The move runs only from the dialog's confirm callback.
            R.id.btnMove -> DialogUtils.showDialog(requireContext(), view, getString(R.string.app_name), getString(R.string.are_you_sure_normal_to_lock), true, object : ClickHandler {
                override fun onClick(view: View) {
                    moveToLock()
                }
            })
            R.id.btnUpload -> {
                // Binding happens only when the activity reports no bound service; if the service
                // has not connected by the time the user confirms, the safe-call chain in
                // addFilesInDataBase posts nothing.
                if (!(activity as VideosListingActivity).serviceBound) {
                    (activity as VideosListingActivity).bindService(Intent((activity as VideosListingActivity), UploadService::class.java), (activity as VideosListingActivity).connection,
                        Context.BIND_AUTO_CREATE)
                }
                DialogUtils.showDialog(requireContext(), view, getString(R.string.app_name), getString(R.string.are_you_sure_upload_to_server), true, object : ClickHandler {
                    override fun onClick(view: View) {
                        getFilesToUpload()
                    }
                })
            }
        }
    }

    private fun moveToLock() {
        mBinding!!.btnMove.visibility = View.GONE
        mBinding!!.btnUpload.visibility = View.GONE
        (activity as VideosListingActivity).setProgress(true, false)

        // Every key in selectedPositions is moved, whatever its Boolean value.
        for ((key, value) in videosAdapter.selectedPositions) {
            var fileToMove: File
            val fileName = normalFiles!![key].name
            // For example, /x/DVR/a.mp4 becomes /x/DVR/lock/lock_a.mp4 on the new T10; otherwise
            // /sd/Video/a.mp4 becomes /sd/LockVideo/lock_a.mp4, and replace changes every "Video"
            // in the parent path.
            if (HardwareDetector.isNewT10()) {
                // The new T10's lock folder is "lock" inside the DVR folder (StorageUtils.getVideosPath).
                fileToMove = File(normalFiles!![key].parent + "/lock", "lock_$fileName")
            } else {
                fileToMove = File(normalFiles!![key].parent?.replace("Video", "LockVideo"), "lock_$fileName")
            }

            // mkdirs creates the lock folder so that renameTo has a directory to move into.
            if (!fileToMove.parentFile.exists()) {
                fileToMove.parentFile?.mkdirs()
            }
            normalFiles!![key].renameTo(fileToMove)
        }
        // Reloading triggers the observer, which clears the selection and hides the progress; the
        // lock fragment receives whatever observerLockFiles holds at this moment, which must be
        // non-null.
        viewModel!!.getVideoFiles()
        (activity as VideosListingActivity).updateLockFragment(viewModel?.observerLockFiles?.value!!)
    }

    private fun getFilesToUpload() {
        mBinding!!.btnMove.visibility = View.GONE
        mBinding!!.btnUpload.visibility = View.GONE
        (activity as VideosListingActivity).setProgress(true, false)
        // LinkedHashMap keeps selection order; because it is keyed by file name, equal names
        // collapse into one entry.
        val fileDetails: MutableMap<String, String> = LinkedHashMap()
        for ((key, value) in videosAdapter.selectedPositions) {
            val fileName = normalFiles!![key].name
            val filePath = normalFiles!![key].absolutePath
            fileDetails[fileName] = filePath
        }
        // With nothing selected the queueing step is skipped, but the list is still reloaded.
        if (fileDetails.isNotEmpty()) {
            addFilesInDataBase(fileDetails)
        }
        viewModel!!.getVideoFiles()
    }

    /**
     * Builds one RequestedFileModel per existing, non-empty file, plus its other-camera partner,
     * and posts the list to the bound service's requestedVideosObservable.
     */
    private fun addFilesInDataBase(fileDetails: Map<String, String>) {
        val fileList: MutableList<RequestedFileModel> = ArrayList<RequestedFileModel>()
        for ((key, value) in fileDetails) {
            val file = File(value)
            // A missing or zero-length file is left out, yet its partner from the other camera can
            // still be queued below.
            if (file.exists()) {
                val fileModel = RequestedFileModel().apply {
                    filePath = value
                    fileName = key
                    status = FileStatus.UPLOADING
                    startTime = "0"
                    endTime = "60"
                    videoType = "compressed"
                    videoTrimmingRequired = false
                    requestedVideo = true
                    evenType = "Requested"
                }
                if (file.length() > 0L) {
                    fileList.add(fileModel)
                }
            }
            // The camera check runs once per selected file, including files that were skipped
            // above.
            val cameraCount = CameraUtils.checkIsExternalCameraConnected()
            Log.d(TAG, "cameraCount [$cameraCount]", 1)
            // With both cameras connected, also queue the matching recording of the other camera
            if (cameraCount == "0,1") {
                Log.d(TAG, "file.contains(\"front\") " + key.contains("front"), 1)
                Log.d(TAG, "file.contains(\"back\") " + key.contains("back"), 1)
                // For example, a selected "front_001.mp4" looks for "back_001.mp4", and the
                // reverse; replace swaps every occurrence, and names containing neither word get
                // no partner.
                val secondCameraFile: String? = when {
                    key.contains("front") -> {
                        key.replace("front", "back")
                    }
                    key.contains("back") -> {
                        key.replace("back", "front")
                    }
                    else -> {
                        null
                    }
                }
                Log.d(TAG, "secondCameraFile $secondCameraFile", 1)
                if (secondCameraFile != null) {
                    // The partner is looked for only in the same directory as the selected file.
                    val secondFile = File(file.parent, secondCameraFile)
                    Log.d(TAG, "second File exists [" + secondFile.exists() + "]", 1)
                    if (secondFile.exists()) {
                        Log.d(TAG, "second File created [" + secondFile.absolutePath + "]", 1)
                        val secondFileModel = RequestedFileModel().apply {
                            filePath = secondFile.absolutePath
                            fileName = secondFile.name
                            status = FileStatus.UPLOADING
                            startTime = "0"
                            endTime = "60"
                            videoType = "compressed"
                            videoTrimmingRequired = false
                            requestedVideo = true
                            evenType = "Requested"
                        }
                        Log.d(TAG, "secondFile.length() [" + secondFile.length() + "]", 1)
                        if (secondFile.length() > 0L) {
                            fileList.add(secondFileModel)
                        }
                    }
                }
            }
        }
        // Logs each queued file name before posting.
        for (fileModel in fileList) {
            Log.d(TAG, "fileList [" + fileModel.fileName + ']', 5)
        }
        (activity as VideosListingActivity).uploadService?.fileOperationsViewModel?.requestedVideosObservable?.postValue(fileList)
        (activity as VideosListingActivity).setProgress(false, false)
    }

    /**
     * Unbinds whenever the activity reports a bound service, matching the bind done for upload.
     */
    override fun onStop() {
        super.onStop()
        if ((activity as VideosListingActivity).serviceBound) {
            Log.d(TAG, "Service is unbound successfully", 1)
            (activity as VideosListingActivity).unbindService((activity as VideosListingActivity).connection)
        }

    }
}
