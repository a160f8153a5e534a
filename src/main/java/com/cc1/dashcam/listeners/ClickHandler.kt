/*
 * Callback that receives the View that was clicked.
 */
package com.cc1.dashcam.listeners

import android.view.View

interface ClickHandler {
    fun onClick(view: View)
}
