package com.video.editor.vimix.ui.features.home

import kotlin.jvm.functions.Function1

data object HideGiftState : Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // Gift state goes back to None; other fields are copied unchanged.
        return state.copy(giftState = HomeContract.GiftState.None)

    }
}
