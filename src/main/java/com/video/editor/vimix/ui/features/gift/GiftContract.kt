/*
 * Defines the gift screen's state and events. State holds three separate parts: which screen is
 * shown, a rewarded ad waiting to be shown, and a result Bundle to deliver under a request key.
 * Each part has an Idle value that means nothing is pending. Event lists the cancel, continue,
 * ad-loading and ad-outcome actions that drive changes to these parts.
 */
package com.video.editor.vimix.ui.features.gift

import android.os.Bundle
import com.google.android.gms.ads.rewarded.RewardedAd
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class GiftContract {
    data class State(
        val screenState: ScreenState,
        val rewardedState: RewardedState,
        val setResultState: SetResultState,
    ) : UiState

    sealed class ScreenState {
        object Idle : ScreenState()
        object GiftScreen : ScreenState()
        object CancelScreen : ScreenState()
        object SuccessScreen : ScreenState()
    }

    sealed class RewardedState {
        object Idle : RewardedState()
        data class Show(val rewardedAd: RewardedAd) : RewardedState()
    }

    sealed class SetResultState {
        object Idle : SetResultState()
        data class SetResult(val requestKey: String, val result: Bundle) : SetResultState()
    }

    sealed class Event : UiEvent {
        object FirstCancel : Event()

        object SecondCancel : Event()

        object Continue : Event()

        object RewardedAdSuccess : Event()

        object RewardedAdShown : Event()

        object LoadRewarded : Event()
    }
}
