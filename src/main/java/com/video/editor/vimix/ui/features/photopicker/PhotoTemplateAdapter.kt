/*
 * Lists template photo slots in a RecyclerView, each either empty or holding a gallery photo.
 * Slots are diffed by id and redrawn when the checked flag or the assigned photo changes. Each
 * holder draws a thumbnail and a checked or unchecked select background from the bound item, and
 * passes row taps and delete taps to PhotosTemplatesListener without changing its own views, so
 * any visible change waits for a new list.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.content.ContentUris
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.PhotoTemplateModel
import com.video.editor.vimix.databinding.ItemPhotoTemplateBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class PhotoTemplateAdapter(
	private val photosTemplatesListener: PhotosTemplatesListener
) : BaseAdapter<PhotoTemplateModel, PhotoTemplateAdapter.PhotoTemplateViewHolder>() {

	override fun areItemsTheSame(oldItem: PhotoTemplateModel, newItem: PhotoTemplateModel): Boolean {
		return oldItem.id == newItem.id
	}

	override fun areContentsTheSame(oldItem: PhotoTemplateModel, newItem: PhotoTemplateModel): Boolean {
		// photoModel is compared with equals, so assigning, swapping or clearing a slot's photo
		// counts as a content change and rebinds the row.
		return oldItem.checked == newItem.checked && oldItem.photoModel == newItem.photoModel
	}

	override fun createHolder(
		layoutInflater: LayoutInflater,
		parent: ViewGroup
	): PhotoTemplateViewHolder {
		val binding = ItemPhotoTemplateBinding.inflate(layoutInflater, parent, false)
		return PhotoTemplateViewHolder(binding, photosTemplatesListener)
	}

	override fun bind(holder: PhotoTemplateViewHolder, item: PhotoTemplateModel) {
		holder.bind(item)
	}

	class PhotoTemplateViewHolder(
		private val binding: ItemPhotoTemplateBinding,
		private val photosTemplatesListener: PhotosTemplatesListener
	) : RecyclerView.ViewHolder(binding.root) {

		private lateinit var item: PhotoTemplateModel

		init {
			binding.preview.clipToOutline = true

			binding.root.setOnClickListener {
				// Requests the opposite of the bound flag; for example, a checked slot asks for
				// false, and nothing is redrawn here.
				photosTemplatesListener.onCheckedChange(item, !item.checked)
			}

			binding.btnDelete.setOnClickListener {
				photosTemplatesListener.onDeletePhoto(item)
			}
		}

		fun bind(item: PhotoTemplateModel) {
			this.item = item

			// Clears any image left over from a recycled holder before the new photo, if any, is
			// loaded.
			binding.preview.setImageDrawable(null)

			if (item.photoModel != null) {
				binding.previewGroup.visibility = View.VISIBLE
				val uri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					item.photoModel.id
				)
				Glide.with(binding.preview)
                    .load(uri)
                    .centerCrop()
                    .into(binding.preview)
			} else {
				// An empty slot hides the preview group and skips loading entirely.
				binding.previewGroup.visibility = View.GONE
			}

			if (item.checked) {
				binding.btnSelect.setBackgroundResource(R.drawable.photo_template_checked)
			} else {
				binding.btnSelect.setBackgroundResource(R.drawable.photo_template)
			}
		}
	}

	interface PhotosTemplatesListener {
		fun onCheckedChange(item: PhotoTemplateModel, isChecked: Boolean)

		fun onDeletePhoto(item: PhotoTemplateModel)
	}
}
