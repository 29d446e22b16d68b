package com.video.editor.vimix.ui.features.home

import kotlin.jvm.functions.Function1

data object ResetShowInterState : Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // Undoes ShowInterStateUpdate: the inter state goes back to Idle and the paused player
        // resumes Play.
        return state.copy(
            showInterState = HomeContract.ShowInterState.Idle,
            playerState = HomeContract.PlayerState.Play
        )
    }
}
