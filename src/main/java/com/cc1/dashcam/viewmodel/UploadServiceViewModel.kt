/*
 * Declares an AndroidViewModel for the upload service that holds no state.
 */
package com.cc1.dashcam.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class UploadServiceViewModel(application: Application) : AndroidViewModel(application)
