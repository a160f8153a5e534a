/*
 * Shows video files in two tabs, normal and locked, inside a ViewPager with a toolbar that has an
 * up button. onActivityAttached gets the view model, casts the binding and starts observing the
 * view model's file LiveData; each emission builds the pager and tab icons again. A
 * ServiceConnection stores the bound UploadService and a flag, and other code pushes file arrays
 * into the two fragments through the update methods.
 */
package com.cc1.dashcam.views.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityVideosListingBinding
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.viewmodel.VideosListingViewModel
import com.cc1.dashcam.views.adapters.ViewPagerAdapter
import com.cc1.dashcam.views.fragments.LockFragment
import com.cc1.dashcam.views.fragments.NormalFragment
import java.io.File

class VideosListingActivity : BaseActivity(){

    private var viewModel: VideosListingViewModel? = null
    private var mBinding: ActivityVideosListingBinding? = null
    private val normalFragment = NormalFragment()
    private val lockFragment = LockFragment()
    /**
     * Icons are indexed by tab position, so this order must match the order of the addFragment
     * calls: play for normal, then lock.
     */
    private val tabIcons = intArrayOf(R.drawable.ic_vector_play, R.drawable.ic_vector_lock)

    var uploadService: UploadService<*>? = null
    var serviceBound: Boolean = false

    // Tracks the bound upload service instance
    val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only succeeds when the binder comes from UploadService's LocalBinder; any
            // other IBinder throws ClassCastException.
            val binder = service as UploadService<*>.LocalBinder
            uploadService = binder.service
            serviceBound = true
            Log.d(TAG, "onServiceConnected Successful", 1)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            serviceBound = false
            Log.d(TAG, "onServiceDisconnected", 1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_videos_listing
    }

    override fun onActivityAttached() {
        viewModel = ViewModelProvider(this).get(VideosListingViewModel::class.java)
        // mBinding must be set before observeFiles, because the observer uses it with non-null
        // assertions.
        mBinding = binding as ActivityVideosListingBinding
        supportToolbar()
        observeFiles()
    }

    private fun supportToolbar() {
        setSupportActionBar(mBinding?.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun observeFiles() {
        // The emitted value is not read; each emission only builds a new adapter over the same two
        // fragment instances.
        viewModel?.observerVideoFiles?.observe(this, Observer{
            val adapter = ViewPagerAdapter(supportFragmentManager)
            adapter.addFragment(normalFragment, getString(R.string.normal))
            adapter.addFragment(lockFragment, getString(R.string.lock))
            mBinding!!.viewPager.adapter = adapter
            // setupWithViewPager creates the tabs from the adapter's titles, so getTabAt can only
            // return them after this call.
            mBinding!!.tabs.setupWithViewPager(mBinding!!.viewPager)
            mBinding!!.tabs.getTabAt(POSITION_0)!!.setIcon(tabIcons[POSITION_0])
            mBinding!!.tabs.getTabAt(POSITION_1)!!.setIcon(tabIcons[POSITION_1])
        })
    }

    /**
     * The fragment passed to the pager is this same field, so the shown tab receives the files.
     */
    fun updateLockFragment(files: Array<File>) {
        lockFragment.update(files)
    }

    fun updateNormalFragment(files: Array<File>) {
        normalFragment.update(files)
    }

    companion object {
        private const val TAG = "VideosListingActivity"
        private const val POSITION_0 = 0
        private const val POSITION_1 = 1
    }

}
