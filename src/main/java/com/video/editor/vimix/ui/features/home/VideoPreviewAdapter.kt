/*
 * Shows a list of video thumbnails, marking the item whose id equals checkedItemId with a check
 * badge and showing premium and new labels from each model. BaseAdapter calls createHolder to
 * inflate a holder that shares the adapter's listener, then calls bind with each item. Clicks
 * report the holder's most recently bound item through OnItemClickListener.
 */
package com.video.editor.vimix.ui.features.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.databinding.ItemVideoPreviewBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class VideoPreviewAdapter(
    private val onItemClickListener: OnItemClickListener
) : BaseAdapter<VideoModel, VideoPreviewAdapter.VideoPreviewViewHolder>() {

    override fun bind(holder: VideoPreviewViewHolder, item: VideoModel) {
        holder.bind(item, item.id == checkedItemId)
    }

    /**
     * With the default 0, no row is checked unless a model has id 0. Setting it redraws every row,
     * so the old and new check marks both update.
     */
    var checkedItemId: Long = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class VideoPreviewViewHolder(
        private val binding: ItemVideoPreviewBinding,
        private val onItemClickListener: OnItemClickListener
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * This is replaced on every bind, so a recycled row's click reports the item it now shows.
         */
        private lateinit var item: VideoModel

        init {
            binding.preview.clipToOutline = true
            binding.root.setOnClickListener {
                onItemClickListener.onItemClick(item)
            }
        }

        fun bind(item: VideoModel, isChecked: Boolean) {
            this.item = item
            Glide.with(binding.preview).load(item.videoThumb).centerCrop().into(binding.preview)
            binding.apply {
                checked.isVisible = isChecked
                premiumLabel.isVisible = item.isPremium
                newLabel.isVisible = item.isNew
            }
        }

    }

    override fun createHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): VideoPreviewViewHolder {
        val binding = ItemVideoPreviewBinding.inflate(layoutInflater, parent, false)
        return VideoPreviewViewHolder(binding, onItemClickListener)

    }

    interface OnItemClickListener {
        fun onItemClick(item: VideoModel)
    }

}
