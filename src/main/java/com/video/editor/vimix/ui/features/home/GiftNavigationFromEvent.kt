package com.video.editor.vimix.ui.features.home

import androidx.navigation.NavDirections
import com.video.editor.vimix.ui.base.NavigateState
import kotlin.jvm.functions.Function1

class GiftNavigationFromEvent(private val direction: NavDirections) :
    Function1<HomeContract.State, HomeContract.State> {

    /**
     * Sets the same state as GiftNavigation: navigate to direction and tag request key "gift".
     */
    override fun invoke(state: HomeContract.State): HomeContract.State {
        return state.copy(
            navigateState = NavigateState.Navigate(direction),
            requestKeyState = HomeContract.RequestKeyState.Setup("gift")
        )
    }

}
