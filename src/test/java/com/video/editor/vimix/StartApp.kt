/*
 * Starts ContentServer, registers the device's media and grants storage permissions, then launches
 * the app and polls for up to 30 s until Home has category chips and templates, closing the
 * paywall whenever it is current. After a short pause it reads Home's binding and HomeContract
 * state and prints them as text. It fails through check when Home shows no templates in time.
 */
package com.video.editor.vimix

import com.google.android.material.chip.Chip
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.home.HomeContract
import android.view.View
import androidx.core.view.children
import com.video.editor.vimix.ui.features.premium.PremiumFragment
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
        // the device: its photos and music (stubs/device/media), storage permission granted
        stubs.device.MediaStoreProvider.register()
        // The grant goes through the application's shadow, so the app's permission checks pass
        // without a dialog.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = AppRun.launch().get()
        lateinit var binding: FragmentHomeBinding
        // binding is assigned inside the poll, and only on polls that find Home; the check below
        // ensures it was set before it is read.
        val shown = AppRun.waitUntil(30_000) {
            val current = AppRun.currentFragment(activity)
            // The paywall opens on start (remote start_app): the user closes it.
            if (current is PremiumFragment) current.view?.findViewById<View>(R.id.btnClose)?.performClick()
            val home = AppRun.home(activity) ?: return@waitUntil false
            binding = FragmentHomeBinding.bind(home.requireView())
            // The elvis operator binds tighter than >, so a null adapter counts as 0 items and the
            // poll goes on.
            binding.categories.childCount > 0 && binding.videos.adapter?.itemCount ?: 0 > 0
        }
        val home = AppRun.home(activity)
        // On timeout the message carries the current fragment and Home's state, if any, to show
        // where start-up stopped.
        check(shown && home != null) { "Home did not show its templates: ${AppRun.currentFragment(activity)} ${home?.let { AppRun.homeState(it) }}" }
        // A fixed two-second pause lets pending layout and loading finish before the chips are
        // read and the screen is captured.
        AppRun.waitUntil(2_000) { false }
        // A checked chip gets a * prefix; for example, a checked Latest chip prints as *Latest.
        val categories = binding.categories.children.map { (it as Chip).let { c -> (if (c.isChecked) "*" else "") + c.text } }.toList()
        println("Home categories: $categories")
        val state = AppRun.homeState(home)
        val video = state.currentVideo
        println("Home current template: ${video?.title} new=${video?.isNew} premium=${video?.isPremium}")
        (state.videosState as? HomeContract.VideosState.Success)?.videos?.forEach {
            println("  template ${it.title}${if (it.isNew) " [new]" else ""}${if (it.isPremium) " [premium]" else ""}")
        }
        // screenshot returns the file it wrote, and that file's path is printed.
        println("Home screenshot: " + AppRun.screenshot(activity, File("target/home.png")).path)
    }
}
