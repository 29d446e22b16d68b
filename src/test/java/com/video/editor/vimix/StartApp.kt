package com.video.editor.vimix

import com.google.android.material.chip.Chip
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.home.HomeContract
import androidx.core.view.children
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the content server stand-in and the app from its launcher, through
 * the splash to Home; prints what Home shows and writes target/home.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppRun.startServer()
        val activity = AppRun.launch().get()
        lateinit var binding: FragmentHomeBinding
        AppRun.waitUntil(30_000) {
            val home = AppRun.currentFragment(activity) as? HomeFragment ?: return@waitUntil false
            binding = FragmentHomeBinding.bind(home.requireView())
            binding.categories.childCount > 0 && binding.videos.adapter?.itemCount ?: 0 > 0
        }
        AppRun.waitUntil(2_000) { false }
        val categories = binding.categories.children.map { (it as Chip).let { c -> (if (c.isChecked) "*" else "") + c.text } }.toList()
        println("Home categories: $categories")
        val home = AppRun.currentFragment(activity) as HomeFragment
        val state = home.javaClass.getDeclaredField("viewModel\$delegate").let { it.isAccessible = true; (it.get(home) as Lazy<*>).value as HomeViewModel }.uiState.value
        val video = state.currentVideo
        println("Home current template: ${video?.title} new=${video?.isNew} premium=${video?.isPremium}")
        (state.videosState as? HomeContract.VideosState.Success)?.videos?.forEach {
            println("  template ${it.title}${if (it.isNew) " [new]" else ""}${if (it.isPremium) " [premium]" else ""}")
        }
        println("Home screenshot: " + AppRun.screenshot(activity, File("target/home.png")).path)
    }
}
