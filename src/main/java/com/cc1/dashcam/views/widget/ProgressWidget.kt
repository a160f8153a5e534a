/*
 * Shows an icon centred over a ProgressBar that uses a custom indeterminate drawable, with the bar
 * hidden until startProgress is called. Each constructor first settles the icon drawable, from the
 * layout attributes or the launcher icon. It then adds the bar and then the icon as children.
 * startProgress and stopProgress switch the bar's visibility, switch whether clicks reach the icon
 * click listener, and notify the progress change listener.
 */
package com.cc1.dashcam.views.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.cc1.dashcam.R
import com.cc1.dashcam.model.utils.Log

class ProgressWidget : RelativeLayout {

    companion object {
        private val TAG: String = ProgressWidget::class.java.simpleName
    }


    /**
     * Both listeners are optional and are checked for null before each call, so passing null just
     * turns that callback off.
     */
    private var iconClickListener: ProgressIconClickListener? = null
    private var progressChangeListener: OnProgressChangeListener? = null

    private var progress: Int = 0
    /**
     * Keeps the drawable so that addIcon can apply it later, because setIcon may run before the
     * ImageView exists.
     */
    private var drawable: Drawable? = null

    private var imgIcon: ImageView? = null
    private var progressBar: ProgressBar? = null

    constructor(context: Context) : super(context) {
        // imgIcon is still null at this point, so setIcon only stores the drawable, and addIcon
        // applies it afterwards.
        setIcon(R.mipmap.ic_launcher_round)
        addComponent(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        obtainAttributes(context, attrs)
        addComponent(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        obtainAttributes(context, attrs)
        addComponent(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        obtainAttributes(context, attrs)
        addComponent(context)
    }

    private fun obtainAttributes(context: Context, attrs: AttributeSet) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ProgressWidget)
        // progressIcon is the first attribute of the ProgressWidget styleable. When it is unset,
        // the launcher icon is used, matching the one-argument constructor.
        drawable = typedArray.getDrawable(R.styleable.ProgressWidget_progressIcon)
        typedArray.recycle()

        if (drawable == null) {
            drawable =
                ContextCompat.getDrawable(context, R.mipmap.ic_launcher_round)

        }
    }

    private fun addComponent(context: Context) {
        // Order matters because a RelativeLayout draws its children in the order they were added,
        // so adding the bar first keeps the icon drawn on top of it.
        addProgressBar(context = context)
        addIcon(context = context)
    }

    fun setIconClickListener(iconClickListener: ProgressIconClickListener?) {
        this.iconClickListener = iconClickListener
    }

    fun setProgressChangeListener(progressChangeListener: OnProgressChangeListener?) {
        this.progressChangeListener = progressChangeListener
    }

    fun setIcon(icon: Int) {
        drawable = ContextCompat.getDrawable(getContext(), icon)

        if (imgIcon != null) {
            imgIcon!!.setImageDrawable(drawable)
        }
    }

    private fun addProgressBar(context: Context) {

        progressBar = ProgressBar(context)
        val params =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        progressBar!!.layoutParams = params
        val progressBarDrawable =
            ContextCompat.getDrawable(context, R.drawable.progress_icon)
        progressBar!!.indeterminateDrawable = progressBarDrawable
        // This runs before the bar is attached and before any listener can be set. It hides the
        // bar and installs the click listener, and onProgressEnd reaches no one here.
        stopProgress()
        addView(progressBar)
    }

    private val onClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View?) {
            Log.d(TAG, "onClick: ", 1)

            if (iconClickListener != null) {
                iconClickListener!!.onProgressIconClick(v)
            }
        }

    }

    private fun addIcon(context: Context) {
        imgIcon = ImageView(context)
        imgIcon!!.setImageDrawable(drawable)
        // setPadding takes pixels, so the icon's inset is fixed in pixels and not scaled for
        // screen density.
        imgIcon!!.setPadding(16, 16, 16, 16)
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Centring places the wrap-content icon in the middle of the full-size progress bar.
        params.addRule(CENTER_IN_PARENT)
        imgIcon!!.layoutParams = params
        addView(imgIcon)
    }

    fun startProgress() {
        progressBar!!.visibility = View.VISIBLE
        // With the listener cleared, clicks made while progress runs are not forwarded to
        // iconClickListener until stopProgress installs it again.
        setOnClickListener(null)
        if (progressChangeListener != null) progressChangeListener!!.onProgressStart()
    }

    fun stopProgress() {
        progressBar!!.visibility = View.GONE
        // The listener is set on the whole widget, so a click anywhere in its bounds reaches
        // onProgressIconClick with this widget as v.
        setOnClickListener(onClickListener)
        if (progressChangeListener != null) progressChangeListener!!.onProgressEnd()
    }


    interface ProgressIconClickListener {
        fun onProgressIconClick(v: View?)
    }

     /**
      * The default methods only log. Within this class, onProgressStart and onProgressEnd are
      * called but onProgress never is.
      */
     abstract inner class OnProgressChangeListener {
        fun onProgress(progress: Int) {
            Log.d(TAG, "onProgress: $progress", 1)
        }

        fun onProgressStart() {
            Log.d(TAG, "onProgressStart: ", 5)
        }

        fun onProgressEnd() {
            Log.d(TAG, "onProgressEnd: ", 5)
        }
    }


}
