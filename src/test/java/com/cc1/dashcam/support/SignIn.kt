package com.cc1.dashcam.support

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import com.cc1.dashcam.R
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A unit with its permissions, location and IMEI signs in on the login screen with the fleet stand-in's account. */
fun signInOnLoginScreen(app: DashCamApp) {
    // All the app's permissions are granted up front, so no permission prompt stops sign-in.
    shadowOf(app).grantPermissions(*Constants.PERMISSIONS)
    // Turns location on.
    Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    // Gives the TelephonyManager an IMEI to return.
    shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setImei("356938035643809")
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.username).setText("driver@fleet.com")
    activity.findViewById<EditText>(R.id.password).setText("secret")
    // Returns right after the click; callers wait for sign-in to finish.
    activity.findViewById<Button>(R.id.btnLogin).performClick()
}
