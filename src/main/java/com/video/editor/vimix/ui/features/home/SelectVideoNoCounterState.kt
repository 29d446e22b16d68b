package com.video.editor.vimix.ui.features.home

import kotlin.jvm.functions.Function1

class SelectVideoNoCounterState(private val event: HomeContract.Event) :
    Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // The event must be SelectVideoNoCounter, or this cast throws ClassCastException.
        event as HomeContract.Event.SelectVideoNoCounter
        // Only video changes; pagerState is kept as it was.
        return state.copy(
            video = event.video,
        )
    }
}
