/*
 * Declares the state and events of a screen: State pairs an interstitial-ad display state with a
 * navigation state, and Event carries back presses, acknowledgement of handled navigation and ad
 * checks.
 */
package com.video.editor.vimix.ui.features.share

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class ShareContract {

    data class State(
        val showInterState: ShowInterState,
        val navigateState: NavigateState,
    ) : UiState

    sealed class Event : UiEvent {
        object OnBackPressed : Event()
        object NavigationStateHandled : Event()
        object CheckAds : Event()
    }

    sealed class ShowInterState {
        object Idle : ShowInterState()
        /**
         * Holds the loaded ad itself so that whoever observes the state can display it, whereas
         * Idle carries nothing to show.
         */
        data class Show(val interstitialAd: InterstitialAd) : ShowInterState()
    }
}
