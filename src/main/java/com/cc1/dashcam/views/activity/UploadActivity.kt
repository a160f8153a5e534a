/*
 * Main screen: it wires the data-bound buttons to onClick. For a logged-in user it starts
 * UploadService and registers a BootReceiver for boot-completed and a wake-up action, which
 * onDestroy unregisters. An update button appears only when silent update checks are enabled and
 * the stored VERSION_NAME differs from the built-in version string; tapping it while online
 * broadcasts a manual download request and finishes. onResume re-checks permissions and location
 * mode each time the screen returns to the front, so the permission and high-accuracy buttons
 * follow changes made elsewhere.
 */
package com.cc1.dashcam.views.activity

import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.cc1.dashcam.BootReceiver
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityUploadBinding
import com.cc1.dashcam.listeners.ClickHandler
import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.PermissionUtils
import com.cc1.dashcam.model.utils.SettingUtils
import com.cc1.dashcam.model.utils.StorageUtils
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.views.DashCamApp
import com.google.android.material.snackbar.Snackbar

class UploadActivity : BaseActivity(), ClickHandler {
    private var mBinding: ActivityUploadBinding? = null
    /**
     * Null unless the receiver was registered during attach. onDestroy unregisters only when this
     * is set, so a logged-out session never unregisters a receiver it did not register.
     */
    private var bootReceiver: BootReceiver? = null
    
    override fun onActivityAttached() {
        mBinding =  binding as ActivityUploadBinding
        // The layout's click bindings call back into onClick through this handler.
        mBinding!!.handler = this
        DashCamApp.getInstance()?.setActivityInstance(this)
        val accessToken: String? = SharedPrefsHelper.getInstance(DashCamApp.getInstance()!!)!!.get("ACCESS_TOKEN", "")
        // Only report whether a token is present, never its value
        Log.d(TAG, "access token===" + if (accessToken.isNullOrEmpty()) "" else "****", 5)
        if(SharedPrefsHelper.isLoggedIn(this@UploadActivity)){
            startService(Intent(this@UploadActivity,UploadService::class.java))
            var br = BootReceiver()
            var intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED)
            intentFilter.addAction("com.bx.action.system_wake_up")
            registerReceiver(br, intentFilter)
            bootReceiver = br
        }
        val txtVersionNumber = findViewById<TextView>(R.id.txtVersionNumber)
        // This is the same literal that checkIfUpdateRequired compares against, so the two must
        // change together or the update button will be offered for the version already running.
        txtVersionNumber.text = "Version: 6.1.6"
        checkIfUpdateRequired()
        Log.d(TAG,"Internal storage capacity remaining : ${StorageUtils.getAvailableInternalMemorySize()}",5)
        Log.d(TAG,"External storage capacity remaining : ${StorageUtils.getAvailableExternalMemorySize(this@UploadActivity)}",5)

    }

    override fun onDestroy() {
        bootReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Re-evaluated on every resume rather than once at attach, because the permission and location
     * settings screens opened from onClick return here.
     */
    override fun onResume() {
        super.onResume()
        enableOrDisableButtons()
    }

    private fun enableOrDisableButtons(){
        if(PermissionUtils.allPermissionGranted(this@UploadActivity)){
            // Once every permission is granted, the button is disabled and restyled; otherwise it
            // is re-enabled on each resume.
            mBinding?.btnNativePermission?.isEnabled = false
            mBinding?.btnNativePermission?.setBackgroundResource(R.drawable.bg_btn)
        }else{
            mBinding?.btnNativePermission?.isEnabled = true
        }
        // The high-accuracy button stays visible until the location mode equals
        // LOCATION_MODE_HIGH_ACCURACY (3); any other value shows it.
        if(SettingUtils.getLocationMode(this@UploadActivity) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
            mBinding?.btnHighAccuracy?.visibility = View.VISIBLE
        }else{
            mBinding?.btnHighAccuracy?.visibility = View.GONE
        }
    }

    private fun checkIfUpdateRequired(){
        // Defaults to false when the key is absent, so no update button appears on a device that
        // never stored the flag.
        var hasSilentUpdateCheck: Boolean = false
        if (SharedPrefsHelper.getInstance(this@UploadActivity)!!.has("SILENT_UPDATE_CHECK")) {
            hasSilentUpdateCheck = SharedPrefsHelper.getInstance(this@UploadActivity)!!.get(
                "SILENT_UPDATE_CHECK",false)
        }

        if (hasSilentUpdateCheck) {
            //check apk update
            var apiversion=
                SharedPrefsHelper.getInstance(this@UploadActivity)!!.get("VERSION_NAME", "")
            // An empty stored version leaves the button in its layout state. For example, a stored
            // 6.1.7 shows the button and a stored 6.1.6 does not.
            if(apiversion.length > 0) {
                if ("6.1.6" != apiversion) {
                    mBinding?.btnUpdate?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * There is no connectivity check here; the btnUpdate branch of onClick checks before calling.
     * The version is re-read from preferences at tap time rather than cached.
     */
    private fun updateApk() {
        val versionName=
            SharedPrefsHelper.getInstance(this@UploadActivity)!!.get("VERSION_NAME", "")
        var downloadIntent: Intent = Intent()
        downloadIntent.action = "com.intent.action.DOWNLOAD"
        downloadIntent.putExtra("VERSION_NAME", versionName)
        downloadIntent.putExtra("UPDATE_TYPE", "MANUAL")
        // Registered with the application, once, before sending so the receiver is in place for
        // the broadcast.
        UpdateApkHelper.registerDownloadReceiver(this)

        sendBroadcast(downloadIntent)
        finish()
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.btnNativePermission -> {
                requestAppPermission()
            }
            R.id.btnCommand -> {
                // Passes a pm grant command for fine location to PermissionUtils.runShellCommand.
                PermissionUtils.runShellCommand("pm grant com.cc1.dashcam android.permission.ACCESS_FINE_LOCATION")
            }
            R.id.btnSettings -> {
                val gpsIntent: Intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(gpsIntent)
            }
            R.id.btnVideos -> {
                val intent: Intent = Intent(this@UploadActivity,VideosListingActivity::class.java)
                startActivity(intent)
            }
            R.id.btnUpdate -> {
                if(NetworkUtils.isOnline(this@UploadActivity)) {
                    updateApk()
                } else{
                    Snackbar.make(view, getString(R.string.no_internet_msg), Snackbar.LENGTH_SHORT).show()
                }
            }
            R.id.btnHighAccuracy -> {
                requestHighAccuracy()
            }
        }
    }

    /**
     * Initialized at construction, so it holds its value before any lifecycle method logs with it,
     * even though it is declared last.
     */
    val TAG = "UploadActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_upload
    }

}
