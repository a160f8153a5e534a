/*
 * Runs the login screen: when a MASTER_ID is already stored, the user goes straight to
 * UploadActivity; otherwise permissions are requested, the LoginViewModel is bound to the layout
 * and its LiveData streams are observed. The saved email and password fill the fields, and the
 * login button (onClick) checks permissions and location before it asks the view model to verify
 * credentials. The results come back through observers that store credentials, open UploadActivity
 * on success, show errors as toasts and toggle the inline loading view. A settings icon opens a
 * separate dialog that leads to HealthCheckActivity.
 */
package com.cc1.dashcam.views.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityLoginBinding
import com.cc1.dashcam.listeners.ClickHandler
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.DialogUtils
import com.cc1.dashcam.model.utils.PermissionUtils
import com.cc1.dashcam.viewmodel.LoginViewModel

class LoginActivity : BaseActivity(), ClickHandler {
    private var bindingView: ActivityLoginBinding? = null
    private var viewModel: LoginViewModel? = null
    private val TAG = "LoginActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onActivityAttached() {
        bindingView = binding as ActivityLoginBinding
        // Returning here skips all view-model and observer setup when MASTER_ID is present.
        if(SharedPrefsHelper.getInstance(baseContext)?.has("MASTER_ID")!!) {
            startActivity(Intent(baseContext, UploadActivity::class.java))
            finish()
            return
        }
        if (!PermissionUtils.allPermissionGranted(this)) {
            Log.d(TAG, "All Permissions are not granted. requesting app permission")
            requestAppPermission()
        }
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        bindingView?.setModel(viewModel)
        bindingView?.handler = this
        viewModel?.getFirebaseToken(false)
        // Observers are attached before checkSavedCredentials is called, so the handlers in
        // observeModels are in place for whatever it posts.
        observeModels(viewModel!!)
        viewModel?.checkSavedCredentials()
        // Fills the fields from shared preferences, passing an empty string as the default for
        // each key.
        showSavedCredentials()
        bindingView?.settingsIcon?.setOnClickListener {
            showLoginDialog()
        }
    }

    private fun showSavedCredentials() {
        bindingView?.username?.let {
            it.setText(
                (SharedPrefsHelper.getInstance(this)!!.get("EMAIL_ID", "")),
                TextView.BufferType.EDITABLE
            )
        }
        bindingView?.password?.let {
            it.setText(
                (SharedPrefsHelper.getInstance(this)!!
                    .get("PASSWORD", "")),
                TextView.BufferType.EDITABLE
            )
        }
        Log.d(
            TAG, "Shared pref emailID ${SharedPrefsHelper.getInstance(this)!!
                .get("EMAIL_ID", "")}"
        )
    }

    private fun showLoginDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Login")
        val dialogView: View = layoutInflater.inflate(R.layout.login_dialog, null)
        alertDialog.setView(dialogView)
        alertDialog.setPositiveButton(
            "Login"
        ) { dialog, _ ->
            val username = dialogView.findViewById<EditText>(R.id.dialogUsername).text.toString()
            val password = dialogView.findViewById<EditText>(R.id.dialogPassword).text.toString()
            // There are three outcomes: a match opens HealthCheckActivity; both fields empty shows
            // a prompt toast; any other input, including only one empty field (such as a name with
            // no password), falls to the last branch and shows the "correct" toast.
            if (username == "dc" && password == "cd") {
                val intent = Intent(this, HealthCheckActivity::class.java)
                startActivity(intent)
                dialog.dismiss()
            } else if (username.isEmpty() && password.isEmpty()) {
                Toast.makeText(this, "Enter username and password", Toast.LENGTH_SHORT).show()
            } else if(username != "dc" || password != "cd") {
                Toast.makeText(this, "Enter correct username and password", Toast.LENGTH_SHORT).show()
            }
        }

        alertDialog.setNegativeButton(
            "Cancel"
        ) { dialog, _ ->
            dialog.dismiss()
        }

        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    private fun observeModels(viewModel: LoginViewModel) {
        // The Boolean progress stream goes to this class's one-argument setProgress, which drives
        // the inline loading view and not BaseActivity's dialog.
        viewModel.progressDialog.observe(this, { visibility -> setProgress(visibility) })
        // Each emitted object is passed to saveCredentials, with this class's name as the second
        // argument.
        viewModel.observable.observe(this, { pojo ->
            SharedPrefsHelper.getInstance(baseContext)!!.saveCredentials(pojo, "LoginActivity")
        })
        viewModel.successObservable.observe(this, {
            // Finishing removes login from the back stack, so Back from UploadActivity does not
            // return here.
            startActivity(Intent(baseContext, UploadActivity::class.java))
            finish()
        })
        viewModel.usernameError.observe(this, { s ->
            Toast.makeText(baseContext, s, Toast.LENGTH_LONG).show()
        })
        viewModel.passwordError.observe(this, { s ->
            Toast.makeText(baseContext, s, Toast.LENGTH_LONG).show()
        })
        viewModel.error.observe(this, { s ->
            Toast.makeText(baseContext, s, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Shows or hides the inline loading widget in place of a dialog: true starts its animation and
     * makes it visible, while false stops it and sets GONE so it takes no layout space.
     */
    private fun setProgress(visibility: Boolean) {
        if(visibility) {
            bindingView!!.loading.startProgress()
            bindingView!!.loading.setVisibility(View.VISIBLE)
        } else {
            bindingView!!.loading.stopProgress()
            bindingView!!.loading.setVisibility(View.GONE)
        }
    }

    override fun onClick(view: View) {
        // The checks run in a set order. Location being off takes precedence even when permissions
        // are also missing, so location off with permissions denied goes to requestHighAccuracy.
        // Only with location on and permissions missing is the settings dialog shown.
        val locationEnabled: Boolean = PermissionUtils.isLocationEnabled(this)
        if (PermissionUtils.allPermissionGranted(this) && locationEnabled) {
            viewModel!!.verifyLoginCredentials()
        } else if(!locationEnabled) {
            requestHighAccuracy()
        } else {
            val title = getString(R.string.app_name)
            val msg = getString(R.string.permission_required)
            DialogUtils.showDialog(this, view, title, msg, false, object : ClickHandler {
                override fun onClick(view: View) {
                    // Opens this app's details page in system settings, where the permissions can
                    // be granted by hand.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                    val uri =
                        Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent);
                }
            })
        }

    }
}
