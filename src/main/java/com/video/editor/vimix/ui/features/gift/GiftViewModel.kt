/*
 * Drives a gift dialog that offers a rewarded ad. Events move the screen from the gift view to a
 * cancel view, and ask for the ad to be shown only when the ads manager reports one ready. A
 * reward switches the dialog to the success view. Each outcome is published as a SetResult
 * carrying the request key and a success flag: false after a second cancel, true after a reward.
 */
package com.video.editor.vimix.ui.features.gift

import androidx.core.os.bundleOf

import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.utils.AdsManager

class GiftViewModel(
    private val adsManager: AdsManager,
    private val requestKey: String
) : BaseViewModel<GiftContract.Event, GiftContract.State>() {

    override fun createInitialState(): GiftContract.State = GiftContract.State(
        screenState = GiftContract.ScreenState.GiftScreen,
        rewardedState = GiftContract.RewardedState.Idle,
        setResultState = GiftContract.SetResultState.Idle
    )

    override fun handleEvent(event: GiftContract.Event) {
        when (event) {
            is GiftContract.Event.LoadRewarded -> adsManager.loadRewarded()
            // The first cancel only swaps to the cancel screen and sets no result, so the dialog
            // stays open for a second choice.
            GiftContract.Event.FirstCancel -> {
                setState { copy(screenState = GiftContract.ScreenState.CancelScreen) }
            }
            GiftContract.Event.SecondCancel -> {
                setState { copy(setResultState = GiftContract.SetResultState.SetResult(requestKey, bundleOf("success" to false))) }
            }
            GiftContract.Event.Continue -> {
                // The ad state is read at the moment of the event. If it is not Ready, Continue
                // leaves the state unchanged and no show is requested.
                val currentRewarded = adsManager.rewardedState.value
                if (currentRewarded is AdsManager.RewardedState.Ready) {
                    setState { copy(rewardedState = GiftContract.RewardedState.Show(currentRewarded.rewardedAd)) }
                }
            }

            // A shown ad is spent, so no later state shows it again.
            GiftContract.Event.RewardedAdShown -> setState { copy(rewardedState = GiftContract.RewardedState.Idle) }

            // Screen, ad and result state change in a single copy, so an observer never sees the
            // success screen without its result.
            GiftContract.Event.RewardedAdSuccess -> {
                setState {
                    copy(
                        screenState = GiftContract.ScreenState.SuccessScreen,
                        rewardedState = GiftContract.RewardedState.Idle,
                        setResultState = GiftContract.SetResultState.SetResult(requestKey, bundleOf("success" to true))
                    )
                }
            }
        }
    }
}
