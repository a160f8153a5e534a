/*
 * Shows a yes/no AlertDialog. Yes passes the supplied view to the ClickHandler, so one handler can
 * tell which view raised it; no only dismisses.
 */
package com.cc1.dashcam.model.utils

import android.app.AlertDialog
import android.content.Context
import android.view.View

import com.cc1.dashcam.listeners.ClickHandler

object DialogUtils {
    fun showDialog(
        context: Context,
        view: View,
        title: String,
        message: String,
        showNeg: Boolean,
        clickHandler: ClickHandler
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            clickHandler.onClick(view)
        }
        // Without a no button the dialog can still be cancelled by pressing Back, which never
        // calls the handler.
        if (showNeg) {
            builder.setNegativeButton(android.R.string.no) { dialog, which ->
                dialog.dismiss()
            }
        }
        builder.show()
    }
}
