/*
 * Shows the version name stored under VERSION_NAME. When the update button is tapped while online,
 * it broadcasts a manual download request for that version and closes. versionName is read once on
 * attach and reused by the click path. downloadTriggered records whether the broadcast went out,
 * and onStop reads it so that AlarmUtils.setApkAlarm is called only when this screen is left
 * without a download.
 */
package com.cc1.dashcam.views.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityUpdateBinding
import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.NetworkUtils
import com.google.android.material.snackbar.Snackbar

class UpdateActivity : BaseActivity(), View.OnClickListener {

    private var mBinding: ActivityUpdateBinding? = null
    private var versionName: String = ""
    /**
     * Set in updateApk before finish, so the onStop that follows finishing sees true and skips the
     * alarm. It stays false if the user leaves without tapping.
     */
    private var downloadTriggered = false

    companion object {
        private const val TAG = "UpdateActivity"
    }

    override fun onActivityAttached() {
        mBinding = binding as ActivityUpdateBinding
        mBinding?.btnUpdate?.setOnClickListener(this)
        val helper = SharedPrefsHelper.getInstance(this)!!
        // A missing key yields an empty name, so the label reads just V_.
        versionName = helper.get("VERSION_NAME", "")
        val txtVersion: TextView = mBinding!!.txtVersion
        txtVersion.text = "V_$versionName"
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.btnUpdate) {
            updateApk(versionName)
        }
    }

    private fun updateApk(versionName: String) {
        if (NetworkUtils.isOnline(this)) {
            downloadTriggered = true
            val downloadIntent = Intent()
            downloadIntent.action = "com.intent.action.DOWNLOAD"
            downloadIntent.putExtra("VERSION_NAME", versionName)
            downloadIntent.putExtra("UPDATE_TYPE", "MANUAL")
            // The receiver is registered with the application, once, before the broadcast so it
            // is listening for this action when the intent goes out and after this screen finishes.
            UpdateApkHelper.registerDownloadReceiver(this)
            sendBroadcast(downloadIntent)
            finish()
        } else {
            // An offline tap resets the flag, so leaving afterwards still calls
            // AlarmUtils.setApkAlarm.
            downloadTriggered = false
            view?.let { view ->
                Snackbar.make(view, getString(R.string.no_internet_msg), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (downloadTriggered == false) {
            AlarmUtils.setApkAlarm(this)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_update


}
