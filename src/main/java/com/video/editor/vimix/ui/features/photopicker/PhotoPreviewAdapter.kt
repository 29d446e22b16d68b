/*
 * Shows gallery photos in a RecyclerView, each with a checkbox. Rows are diffed by id and redrawn
 * when checked changes. Each holder loads a MediaStore thumbnail by photo id and reports taps to
 * the listener, but the box itself only changes on the next bind.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.content.ContentUris
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.databinding.ItemPhotoBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class PhotoPreviewAdapter(
    private val onCheckedChangeListener: OnCheckedChangeListener
) : BaseAdapter<PhotoModel, PhotoPreviewAdapter.PhotoPreviewViewHolder>() {

	override fun areItemsTheSame(oldItem: PhotoModel, newItem: PhotoModel): Boolean {
		return oldItem.id == newItem.id
	}

	override fun areContentsTheSame(oldItem: PhotoModel, newItem: PhotoModel): Boolean {
		// Only the checked flag counts as content, so a changed flag rebinds the row, while other
		// field changes under the same id do not.
		return oldItem.checked == newItem.checked
	}

	override fun createHolder(
		layoutInflater: LayoutInflater,
		parent: ViewGroup
	): PhotoPreviewViewHolder {
		val binding = ItemPhotoBinding.inflate(layoutInflater, parent, false)
		return PhotoPreviewViewHolder(binding, onCheckedChangeListener)
	}

	override fun bind(holder: PhotoPreviewViewHolder, item: PhotoModel) {
		holder.bind(item)
	}

	class PhotoPreviewViewHolder(
		private val binding: ItemPhotoBinding,
		private val onCheckedChangeListener: OnCheckedChangeListener
	) : RecyclerView.ViewHolder(binding.root), CompoundButton.OnCheckedChangeListener {

		private lateinit var item: PhotoModel

		init {
			binding.preview.clipToOutline = true
			// A tap anywhere on the row is routed through the checkbox, so both paths end in
			// onCheckedChanged.
			binding.root.setOnClickListener {
				binding.checked.performClick()
			}
		}

		fun bind(item: PhotoModel) {
			this.item = item

			val uri =
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id)
			Glide.with(binding.preview)
				.load(uri)
				.centerCrop()
				.into(binding.preview)

			// Detaching the listener while applying item.checked stops a recycled holder from
			// reporting the restored state as a user change.
			binding.checked.setOnCheckedChangeListener(null)
			binding.checked.isChecked = item.checked
			binding.checked.setOnCheckedChangeListener(this)
		}

		override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
			binding.checked.setOnCheckedChangeListener(null)
			// Reverts the toggle at once. For example, tapping an unchecked box reports true but
			// leaves it unchecked until a rebind with checked = true.
			binding.checked.isChecked = !isChecked
			onCheckedChangeListener.onCheckedChange(item, isChecked)
			binding.checked.setOnCheckedChangeListener(this)
		}
	}

	interface OnCheckedChangeListener {
		fun onCheckedChange(item: PhotoModel, isChecked: Boolean)
	}
}
