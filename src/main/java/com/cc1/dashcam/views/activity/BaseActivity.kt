/*
 * Provides the shared base for the app's screens: it inflates a data-binding layout, hands control
 * to the subclass, requests the app's permissions and, once they are granted, asks for
 * high-accuracy location settings. onCreate sets binding and view before it calls
 * onActivityAttached, so subclasses can cast binding there. A single blocking progress dialog is
 * kept in one field and is replaced or dismissed through setProgress.
 */
package com.cc1.dashcam.views.activity

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.cc1.dashcam.R
import com.cc1.dashcam.model.FusedLocationHelper
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.PermissionUtils

abstract class BaseActivity : AppCompatActivity() {
    private var progressDialog: Dialog? = null
    protected var binding: ViewDataBinding? = null
    protected var view: View? = null
    private val TAG: String = "BaseActivity"
    /**
     * Counts denied permission results; re-requesting stops once it reaches 3, so after the first
     * request at most two more prompts follow (denials 1 and 2 re-request, denial 3 stops).
     */
    private var count = 0
    /**
     * Created lazily by requestHighAccuracy and reused by the settings re-prompt in
     * onActivityResult.
     */
    protected var fusedLocationHelper: FusedLocationHelper ?= null

    protected abstract fun onActivityAttached()
    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        view = binding!!.root
        // Runs last, after binding and view are set, because subclasses read binding here.
        onActivityAttached()
    }

    protected fun requestAppPermission() {
        ActivityCompat.requestPermissions(this, Constants.PERMISSIONS, Constants.REQ_PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.REQ_PERMISSION_CODE) {
            if (PermissionUtils.allPermissionGranted(this)) {
                requestHighAccuracy()
                Log.d(TAG, "Permission Granted", 1)
            } else {
                count++
                if (count < 3)
                    requestAppPermission()
            }
        }
    }

    fun requestHighAccuracy() {
        if(fusedLocationHelper == null) {
            fusedLocationHelper = FusedLocationHelper(this)
        }
        fusedLocationHelper?.displayLocationSettingsRequest(this)
    }

    fun setProgress(isShow: Boolean, isCancelable: Boolean) {
        if (isShow) {
            // Any dialog still showing is closed first, so at most one is on screen and the field
            // holds the newest.
            progressDialog?.let {
                if (it.isShowing)
                    it.dismiss()
            }
            progressDialog = ProgressDialog(this, R.style.AppCompatAlertDialogStyle)
            progressDialog?.apply {
                setCancelable(isCancelable)
                setTitle("Please wait...")
                setCanceledOnTouchOutside(false)
                show()
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Closed here so the dialog window does not outlive the activity.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user leaves the location settings prompt without accepting, it is shown again,
        // and this repeats until the result is RESULT_OK.
        if(requestCode == FusedLocationHelper.REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            fusedLocationHelper?.displayLocationSettingsRequest(this)
        }
    }
}
