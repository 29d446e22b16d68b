/*
 * Either no pending navigation, or one navigation to a given NavDirections target.
 */
package com.video.editor.vimix.ui.base

import androidx.navigation.NavDirections

sealed class NavigateState{
    object Idle: NavigateState()
    data class Navigate(val direction: NavDirections) : NavigateState()
}
