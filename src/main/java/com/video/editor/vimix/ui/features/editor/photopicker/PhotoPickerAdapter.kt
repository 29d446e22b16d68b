/*
 * Shows device photos as list items, loading each image with Glide from a MediaStore content URI
 * built from the photo id. BaseAdapter calls createHolder to make holders and bind to fill them,
 * and uses the two comparison methods to tell which rows changed. Each holder keeps the last item
 * it was bound to, so a tap reports that photo to the listener given to the adapter.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import android.content.ContentUris
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.databinding.ItemPhotoBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class PhotoPickerAdapter(
    private val onItemClickListener: OnItemClickListener,
) : BaseAdapter<PhotoModel, PhotoPickerAdapter.PhotoPickerViewHolder>() {

    override fun bind(holder: PhotoPickerViewHolder, item: PhotoModel) {
        holder.bind(item)
    }

    override fun createHolder(layoutInflater: LayoutInflater, parent: ViewGroup): PhotoPickerViewHolder {
        val binding = ItemPhotoBinding.inflate(layoutInflater, parent, false)
        return PhotoPickerViewHolder(binding, onItemClickListener)
    }

    override fun areItemsTheSame(oldItem: PhotoModel, newItem: PhotoModel) =
        oldItem.id == newItem.id

    /**
     * Only the checked flag counts as a content change, so items with the same id and the same
     * checked value are treated as unchanged and are not rebound.
     */
    override fun areContentsTheSame(oldItem: PhotoModel, newItem: PhotoModel) =
        oldItem.checked == newItem.checked

    fun interface OnItemClickListener {

        fun onItemClick(item: PhotoModel)
    }

    class PhotoPickerViewHolder(
        private val binding: ItemPhotoBinding,
        private val onItemClickListener: OnItemClickListener,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener set in init reads this field, so bind must run before any tap; a tap
         * before that throws UninitializedPropertyAccessException.
         */
        private lateinit var item: PhotoModel

        init {
            // Makes drawing of the preview follow its view outline, so the loaded image is cut to
            // that shape.
            binding.preview.setClipToOutline(true)

            binding.checked.isGone = true

            binding.root.setOnClickListener {
                onItemClickListener.onItemClick(item)
            }
        }

        fun bind(item: PhotoModel) {
            this.item = item

            // The id is appended as the last path segment, so id 42 gives the external images URI
            // followed by "/42".
            val uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                item.id,
            )

            Glide.with(binding.preview)
                .load(uri)
                .centerCrop()
                .into(binding.preview)
        }
    }
}
