package com.video.editor.vimix.ui.features.home

import kotlin.jvm.functions.Function1

data object ShowGiftBoxState : Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // Only giftState changes, to ShowGiftBox; everything else is copied.
        return state.copy(giftState = HomeContract.GiftState.ShowGiftBox)

    }

}
