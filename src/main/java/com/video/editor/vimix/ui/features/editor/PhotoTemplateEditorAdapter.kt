/*
 * Shows photo template previews in a RecyclerView list and reports taps on them to a listener.
 * createHolder inflates one row binding per holder, and bind passes each model to that holder,
 * which loads the image at the model's path. Each holder remembers the model it was last bound to,
 * so the click listener installed once at creation reports whichever item the recycled row
 * currently shows. Diffing treats rows with equal ids as the same item and rebinds them only when
 * the path changes.
 */
package com.video.editor.vimix.ui.features.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.databinding.ItemPhotoTemplateEditorBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class PhotoTemplateEditorAdapter(
    private val photoTemplateEditorListener: PhotoTemplateEditorListener
) : BaseAdapter<PhotoTemplateEditorModel, PhotoTemplateEditorAdapter.PhotoTemplateEditorViewHolder>() {

    override fun bind(holder: PhotoTemplateEditorViewHolder, item: PhotoTemplateEditorModel) {
        holder.bind(item)
    }

    override fun createHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): PhotoTemplateEditorViewHolder {
        val binding = ItemPhotoTemplateEditorBinding.inflate(layoutInflater, parent, false)
        return PhotoTemplateEditorViewHolder(binding, photoTemplateEditorListener)
    }

    override fun areItemsTheSame(
        oldItem: PhotoTemplateEditorModel,
        newItem: PhotoTemplateEditorModel
    ) = oldItem.id == newItem.id

    /**
     * Only path is compared, so a change to any other field of a model with the same id does not
     * cause the row to rebind.
     */
    override fun areContentsTheSame(
        oldItem: PhotoTemplateEditorModel,
        newItem: PhotoTemplateEditorModel
    ) = oldItem.path == newItem.path

    class PhotoTemplateEditorViewHolder(
        private val binding: ItemPhotoTemplateEditorBinding,
        private val photoTemplateEditorListener: PhotoTemplateEditorListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Assigned in bind and read by the click listener, so it always holds the model last bound
         * to this recycled row.
         */
        private lateinit var item: PhotoTemplateEditorModel

        init {
            // Lets the preview cut the centre-cropped image to the view's outline shape instead of
            // drawing past it.
            binding.preview.clipToOutline = true
            binding.root.setOnClickListener {
                photoTemplateEditorListener.onClick(item, binding.root)
            }
        }

        fun bind(item: PhotoTemplateEditorModel) {
            this.item = item
            // Both the disk and memory caches are bypassed, so every bind decodes the file at path
            // again and a file replaced under the same path shows its new contents.
            Glide.with(binding.preview)
                .load(item.path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(binding.preview)
        }
    }

    interface PhotoTemplateEditorListener {
        fun onClick(item: PhotoTemplateEditorModel, view: View)
    }
}
