package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.ui.base.NavigateState
import kotlin.jvm.functions.Function1

data object IdleNavigateState : Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // Returns navigation to Idle and keeps every other field.
        return state.copy(navigateState = NavigateState.Idle)
    }
}
