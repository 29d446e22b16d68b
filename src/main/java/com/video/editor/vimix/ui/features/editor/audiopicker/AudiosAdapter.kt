/*
 * Lists AudioModel entries, showing each row's name and a use button that appears only on the
 * selected item. BaseAdapter calls createHolder and bind. Each holder sets its click listeners
 * once and reads the item stored by the latest bind, so every tap reports the row's current model
 * to OnItemClickListener.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.editor.vimix.data.model.AudioModel
import com.video.editor.vimix.databinding.ItemAudioBinding
import com.video.editor.vimix.ui.base.BaseAdapter

class AudiosAdapter(
    private val onItemClickListener: OnItemClickListener
) : BaseAdapter<AudioModel, AudiosAdapter.AudioViewHolder>() {
    override fun bind(holder: AudioViewHolder, item: AudioModel) = holder.bind(item)

    override fun createHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): AudioViewHolder =
        AudioViewHolder(ItemAudioBinding.inflate(layoutInflater, parent, false), onItemClickListener)

    override fun areItemsTheSame(oldItem: AudioModel, newItem: AudioModel): Boolean =
        oldItem.id == newItem.id

    /**
     * Only the selected flag is compared, so a row whose name changes while its selected flag
     * stays the same counts as unchanged.
     */
    override fun areContentsTheSame(oldItem: AudioModel, newItem: AudioModel): Boolean =
        oldItem.selected == newItem.selected

    class AudioViewHolder(
        private val binding: ItemAudioBinding,
        private val onItemClickListener: OnItemClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set by bind; a click before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var item: AudioModel

        init {
            binding.btnUse.setOnClickListener {
                onItemClickListener.onUseClick(item)
            }
            binding.root.setOnClickListener {
                onItemClickListener.onItemClick(item)
            }
        }

        fun bind(item: AudioModel) {
            this.item = item
            binding.name.text = item.name
            binding.btnUse.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
    }

    interface OnItemClickListener {
        fun onUseClick(item: AudioModel)
        fun onItemClick(item: AudioModel)
    }
}
