package com.video.editor.vimix.ui.features.home

import androidx.navigation.NavDirections
import com.video.editor.vimix.ui.base.NavigateState
import kotlin.jvm.functions.Function1

class GiftNavigation(private val direction: NavDirections) :
    Function1<HomeContract.State, HomeContract.State> {
    /**
     * Navigates to direction and tags request key "gift"; other fields are copied unchanged.
     */
    override fun invoke(state: HomeContract.State): HomeContract.State {
        return state.copy(
            navigateState = NavigateState.Navigate(direction),
            requestKeyState = HomeContract.RequestKeyState.Setup("gift")
        )
    }
}
