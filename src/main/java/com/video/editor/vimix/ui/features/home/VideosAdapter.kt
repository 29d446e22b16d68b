package com.video.editor.vimix.ui.features.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.video.editor.vimix.data.model.VideoModel

class VideosAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var items = listOf<VideoModel>()
        set(value) {
            field = value
            // This rebinds every page. containsItem then drops fragments whose ids are no longer
            // in items.
            notifyDataSetChanged()
        }

    /**
     * Keyed by adapter position, and filled only as createFragment runs. Positions not yet
     * created are ignored by pause and resume.
     */
    private val fragments = mutableMapOf<Int, VideoViewFragment>()

    fun pausePlayer(position: Int) {
        fragments[position]?.pausePlayer()
    }

    fun resumePlayer(position: Int) {
        fragments[position]?.resumePlayer()
    }

    override fun getItemCount() = items.size

    /**
     * Stable ids come from VideoModel.id. containsItem must use the same id so pages are kept or
     * dropped correctly.
     */
    override fun getItemId(position: Int) = items[position].id

    override fun containsItem(itemId: Long) =
        items.any { item -> item.id == itemId }

    override fun createFragment(position: Int): Fragment {
        val video = items[position]
        return VideoViewFragment().apply {
            arguments = VideoViewFragmentDirections
                .actionGlobalVideoViewFragment(video.videoLink, video.videoThumb)
                .arguments
        }.also { fragment ->
            // A later creation for the same position replaces the stored entry.
            fragments[position] = fragment
        }
    }
}
