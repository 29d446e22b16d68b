package com.video.editor.vimix.ui.features.home

import kotlin.jvm.functions.Function1

object ClearGiftState : Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // Same result as HideGiftState: giftState becomes None, nothing else changes.
        return state.copy(giftState = HomeContract.GiftState.None)

    }
}
