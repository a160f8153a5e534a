/*
 * Lets layouts set an EditText's error text through app:errorText; null clears it.
 */
package com.cc1.dashcam.views.adapters

import android.widget.EditText
import androidx.databinding.BindingAdapter

class BindingAdapters {

    companion object {
        @BindingAdapter("app:errorText")
        fun setErrorMessage(view: EditText, errorMessage: String?) {
            view.error = errorMessage
        }
    }
}
