/*
 * Lists locked videos from the view model's lockFiles LiveData in the shared videos layout, using
 * VideosAdapter for display and selection. When the list arrives or is updated, the selection is
 * reset and the array is handed to the adapter. Selected rows show a move button; after the user
 * confirms, each chosen file is renamed into the normal-video location, and the view model is
 * asked to reload. The view model's normal list is then passed to the activity.
 */
package com.cc1.dashcam.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.FragmentVideosBinding
import com.cc1.dashcam.listeners.ClickHandler
import com.cc1.dashcam.listeners.VideosClickListener
import com.cc1.dashcam.model.utils.DialogUtils
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.viewmodel.VideosListingViewModel
import com.cc1.dashcam.views.activity.VideosListingActivity
import com.cc1.dashcam.views.adapters.VideosAdapter
import java.io.File

class LockFragment : Fragment(), VideosClickListener, ClickHandler {
    private var mBinding: FragmentVideosBinding? = null
    /**
     * Created with the fragment as its listener, before any view exists, and reused across view
     * recreation.
     */
    private var videosAdapter = VideosAdapter(this)
    private var viewModel: VideosListingViewModel? = null
    private var lockFiles: Array<File>? = null

    companion object{
        const val TAG = "LockFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VideosListingViewModel::class.java)
        // Observed with the fragment, not its view, as lifecycle owner, so the callback can arrive
        // while no binding exists.
        observeLockFiles()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_videos, container, false)
        mBinding?.handler = this
        return mBinding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val width = resources.displayMetrics.widthPixels
        (mBinding?.btnMove?.layoutParams as ViewGroup.LayoutParams).width = width
        mBinding?.btnMove?.text = getString(R.string.move_to_normal)
        mBinding?.recyclerView?.adapter = videosAdapter
        // The !! requires the view model to already hold a lock list at this point; the view model
        // was created in onCreate.
        lockFiles = viewModel?.observerLockFiles?.value!!

        setVideosAdapter(lockFiles!!)
    }

    private fun setVideosAdapter(array: Array<File>) {
        videosAdapter.add(array)
    }

    private fun observeLockFiles() {
        viewModel?.observerLockFiles?.observe(
            this,
            Observer {
                if (mBinding != null) {
                    // Selection keys are positions in the old array, so they are cleared before
                    // the new array replaces it.
                    videosAdapter.selectedPositions.clear()
                    videosAdapter.longClick = false
                    (getActivity() as VideosListingActivity).setProgress(false, false)
                    lockFiles = it
                    setVideosAdapter(lockFiles!!)
                }
            })
    }

    /**
     * Replaces the list without clearing the adapter's selection or mode.
     */
    fun update(array: Array<File>){
        lockFiles = array
        setVideosAdapter(array)
    }

    override fun onPlayVideo(filePath: String) {
        viewModel?.openPlayerActivity(requireContext(), filePath)
    }

    override fun onLongClick(hashMap: HashMap<Int, Boolean>) {
        // The move button is shown only while at least one row is selected; an empty selection
        // also ends selection mode.
        mBinding?.btnMove?.isVisible = hashMap.size > 0
        if (hashMap.size == 0)
            videosAdapter.longClick = false
    }

    override fun limitReached() {
        Utilities.showSnackbar(mBinding?.root!!, getString(R.string.limit))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnMove -> {
                // moveToNormal runs only from the dialog's confirmation callback.
                DialogUtils.showDialog(
                    requireContext(),
                    view,
                    getString(R.string.app_name),
                    getString(R.string.are_you_sure_lock_to_normal), true,
                    object : ClickHandler {
                        override fun onClick(view: View) {
                            moveToNormal()
                        }
                    }
                )
            }
        }
    }

    private fun moveToNormal() {
        mBinding!!.btnMove.visibility = View.GONE
        (getActivity() as VideosListingActivity).setProgress(true, false)

        // Each key indexes lockFiles, which must be the same array the adapter shows.
        for (entry in videosAdapter.selectedPositions.entries) {
            val key = entry.key
            val file: File
            // String.replace removes every match. For example, on the other branch a parent
            // ".../LockVideo" with name "lock_a.mp4" becomes ".../Video/a.mp4".
            if (HardwareDetector.isNewT10()) {
                file = File(
                    lockFiles!![key].parent!!.replace("lock", ""),
                    lockFiles!![key].name.replace("lock_", "")
                )

            } else {
                file = File(
                    lockFiles!![key].parent!!.replace("LockVideo", "Video"),
                    lockFiles!![key].name.replace("lock_", "")
                )
            }
            lockFiles!![key].renameTo(file)
        }
        // Reloads the files, then passes the view model's current normal list to the activity; the
        // !! requires that value to be non-null.
        viewModel!!.getVideoFiles()
        (getActivity() as VideosListingActivity).updateNormalFragment(
            viewModel?.observerNormalFiles?.value!!
        )
    }

}
