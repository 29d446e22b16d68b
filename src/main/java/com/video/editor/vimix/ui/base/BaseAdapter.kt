/*
 * Gives RecyclerView adapters a single `items` list whose every assignment is diffed against the
 * previous list. The resulting updates are then dispatched to the adapter. Subclasses supply the
 * holder creation, the binding and the optional identity and content checks. The shared DiffUtil
 * callback reads these checks.
 */
package com.video.editor.vimix.ui.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<ITEM, HOLDER : RecyclerView.ViewHolder>: RecyclerView.Adapter<HOLDER>() {
    /**
     * The diff runs synchronously on the thread that sets `items`, including when the same list is
     * assigned again.
     */
    var items: List<ITEM> = emptyList()
        set(value) {
            diffUtilCallback.oldList = field
            diffUtilCallback.newList = value
            val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
            // The field is assigned before dispatch, so `getItemCount` and binding during the
            // dispatched updates already see the new list.
            field = value
            diffResult.dispatchUpdatesTo(this)
        }

    /**
     * A single callback is reused for every assignment. Its two lists are overwritten each time.
     */
    private val diffUtilCallback = object : DiffUtil.Callback() {
        var oldList: List<ITEM> = emptyList()
        var newList: List<ITEM> = emptyList()

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            this@BaseAdapter.areItemsTheSame(
                oldList[oldItemPosition],
                newList[newItemPosition]
            )

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            this@BaseAdapter.areContentsTheSame(
                oldList[oldItemPosition],
                newList[newItemPosition]
            )
    }

    /**
     * With these defaults, DiffUtil treats every old item as removed and every new one as
     * inserted. For example, 3 old and 4 new items give 3 removals and 4 insertions, with no moves
     * or in-place changes.
     */
    open fun areItemsTheSame(oldItem: ITEM, newItem: ITEM) = false

    open fun areContentsTheSame(oldItem: ITEM, newItem: ITEM) = false

    abstract fun createHolder(layoutInflater: LayoutInflater, parent: ViewGroup): HOLDER

    abstract fun bind(holder: HOLDER, item: ITEM)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HOLDER {
        val layoutInflater = LayoutInflater.from(parent.context)
        return createHolder(layoutInflater, parent)
    }

    override fun onBindViewHolder(holder: HOLDER, position: Int) = bind(holder, items[position])

    override fun getItemCount() = items.size
}
