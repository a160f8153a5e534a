/*
 * Shows a grid or list of video files, each row with its name and a thumbnail frame taken from the
 * video, and handles choosing rows. A long press starts selection mode and selects that row. While
 * in that mode, taps select or deselect rows, with at most five selected. Outside that mode, a tap
 * asks the listener to play the video. Every change to the selection is reported to the listener
 * with the shared position map. The owner must clear that map and the mode flag, because the
 * adapter never leaves selection mode by itself.
 */
package com.cc1.dashcam.views.adapters

import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.RowVideoBinding
import com.cc1.dashcam.listeners.VideosClickListener
import java.io.File

class VideosAdapter(private val videosListener: VideosClickListener) :
    RecyclerView.Adapter<VideosAdapter.VideoHolder>() {

    /**
     * Replaced as a whole by add; the keys in selectedPositions are indexes into this array.
     */
    private var listFiles = arrayOf<File>()
    /**
     * Keys are adapter positions in the current listFiles, and only whether a key is present
     * matters. The click handler keeps the count at five or fewer.
     */
    val selectedPositions = HashMap<Int, Boolean>()
    /**
     * Selection mode flag, set by the first long press; inside this class it is only set, never
     * cleared.
     */
    var longClick = false

    inner class VideoHolder(val binding: RowVideoBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(file: File) {
            binding.txtName.text = file.name
            // The loading label is shown again on every bind because holders are recycled and may
            // still show a finished row's state.
            binding.txtLoading.visibility = View.VISIBLE
            Glide.with(binding.root.context).asBitmap().load(Uri.fromFile(file))
                .frame(500 * 1000) // thumbnail frame at 0.5 s, in microseconds
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The label is hidden on failure too, so a row never shows loading
                        // forever.
                        binding.txtLoading.visibility = View.GONE
                        // Returning true handles the failure here, so Glide does not pass it on to
                        // the thumbnail target.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.txtLoading.visibility = View.GONE
                        // Returning false lets Glide still put the bitmap into the thumbnail view.
                        return false
                    }
                })
                .into(binding.thumbnail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val binding = DataBindingUtil.inflate<RowVideoBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_video,
            parent,
            false
        )
        return VideoHolder(binding)
    }

    fun add(list: Array<File>) {
        listFiles = list
        // Every row is rebound, so each click closure captures a position in the new array.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listFiles.size
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        holder.bind(listFiles[position])
        // Selection colours are applied on every bind, since a recycled view may still carry
        // another row's look.
        setBackground(
            holder.binding.root,
            holder.binding.imgSelected,
            holder.binding.txtName,
            selectedPositions.containsKey(position)
        )

        holder.binding.root.setOnLongClickListener {
            // Only the first long press has an effect; later ones are consumed without changing
            // the selection.
            if (!longClick) {
                selectedPositions[position] = true
                longClick = true
                setBackground(
                    holder.binding.root,
                    holder.binding.imgSelected,
                    holder.binding.txtName,
                    true
                )
                videosListener.onLongClick(selectedPositions)
            }

            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            true
        }

        holder.itemView.rootView.setOnClickListener {
            if (longClick) {
                // In selection mode a tap toggles the row; the map is always reported back so the
                // listener can see it become empty.
                if (selectedPositions.containsKey(position)) {
                    selectedPositions.remove(position)
                    setBackground(
                        holder.binding.root,
                        holder.binding.imgSelected,
                        holder.binding.txtName,
                        false
                    )
                    videosListener.onLongClick(selectedPositions)
                } else if (selectedPositions.size < 5) {
                    // Example: with five rows selected, a tap on a sixth goes to limitReached and
                    // nothing changes, but deselecting one first frees a slot.
                    selectedPositions[position] = true
                    setBackground(
                        holder.binding.root,
                        holder.binding.imgSelected,
                        holder.binding.txtName,
                        true
                    )
                    videosListener.onLongClick(selectedPositions)
                } else {
                    videosListener.limitReached()
                }
            } else {
                // Outside selection mode, a tap passes the file's absolute path to the listener
                // for playback.
                videosListener.onPlayVideo(listFiles[position].absolutePath)
            }
        }

    }

    private fun setBackground(
        view: View,
        imgSelected: ImageView,
        txtVideoName: TextView,
        selected: Boolean
    ) {
        // Both the selected and unselected look are set explicitly, so a recycled row is fully
        // reset whichever state it had before.
        view.setBackgroundColor(
            view.context.resources.getColor(
                if (selected) {
                    R.color.colorPrimary
                } else {
                    R.color.light_gray
                }, null
            )
        )
        txtVideoName.setTextColor(
            view.context.resources.getColor(
                if (selected) {
                    R.color.white
                } else {
                    R.color.black
                }, null
            )
        )
        imgSelected.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
