/*
 * Base fragment that delays its enter transition until the first draw. It keeps an optional
 * toolbar's title, subtitle and back icon in sync. It routes the system back button to popping the
 * navigation back stack. Setting `title` or `subtitle` refreshes the toolbar right away.
 * `onViewCreated` refreshes it again and registers the back callback for the view's lifetime.
 */
package com.video.editor.vimix.ui.base

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.video.editor.vimix.R

open class BaseFragment(@LayoutRes layout: Int): Fragment(layout) {

    /**
     * Subclasses override this to supply their toolbar. While it is null, toolbar updates and menu
     * inflation do nothing, and `menu` throws.
     */
    protected open val toolbar: Toolbar? = null

    protected var title: String = ""
        set(value) {
            field = value
            updateToolbar()
        }

    protected var subtitle: String = ""
        set(value) {
            field = value
            updateToolbar()
        }

    /**
     * The enabled state is decided once, at view creation, by `setupBackPressedCallback`.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }


    /**
     * Throws `IllegalStateException` when no toolbar is provided.
     */
    protected val menu: Menu get() = toolbar?.menu ?: error("toolbar is null")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hold the enter transition until the view is about to be drawn
        postponeEnterTransition()
        // The listener fires once, just before the first draw, then removes itself.
        OneShotPreDrawListener.add(view) { startPostponedEnterTransition() }
        updateToolbar()
        setupBackPressedCallback()
    }

    private fun setupBackPressedCallback() {
        // When the back stack is empty, the callback is disabled, so back presses go to other
        // callbacks or the activity's default.
        onBackPressedCallback.isEnabled = canGoBack()
        // Tied to `viewLifecycleOwner`, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    protected fun inflateMenu(@MenuRes menuRes: Int) = toolbar?.run {
        inflateMenu(menuRes)
        // Toolbar item clicks are routed to the fragment's `onOptionsItemSelected`.
        setOnMenuItemClickListener(::onOptionsItemSelected)
    }

    protected open fun onBackPressed() {
        if (canGoBack()) {
            findNavController().popBackStack()
        }
    }

    /**
     * Checks the parent FragmentManager's back stack, not the NavController's.
     */
    private fun canGoBack(): Boolean = parentFragmentManager.backStackEntryCount > 0

    private fun updateToolbar() = toolbar?.run {
        // The chevron and its click handler are set only when the back stack is non-empty.
        if (canGoBack()) {
            setNavigationIcon(R.drawable.chevron_left)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        setTitle(this@BaseFragment.title)
        setSubtitle(this@BaseFragment.subtitle)
    }
}
