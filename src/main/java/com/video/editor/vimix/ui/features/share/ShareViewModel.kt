/*
 * Drives the share screen by turning events into copies of an immutable State that holds an
 * interstitial request and a navigation request. Back press builds the route home. It navigates at
 * once, or, for a free user with an ad ready, first asks the view to show the ad and waits for
 * AdsManager's interstitial flow to report Closed. The view must send NavigationStateHandled after
 * acting on a Navigate state, which resets it to Idle.
 */
package com.video.editor.vimix.ui.features.share

import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.share.ShareContract.Event
import com.video.editor.vimix.ui.features.share.ShareContract.ShowInterState
import com.video.editor.vimix.ui.features.share.ShareContract.State
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.PremiumManager
import kotlinx.coroutines.launch

class ShareViewModel(
    private val adsManager: AdsManager,
    private val premiumManager: PremiumManager
) : BaseViewModel<Event, State>() {

    override fun createInitialState(): State = State(ShowInterState.Idle, NavigateState.Idle)

    override fun handleEvent(event: Event) {
        when (event) {
            // A free user gets a fresh interstitial ready for leaving the screen.
            is Event.CheckAds -> if (!premiumManager.hasPremium) adsManager.loadInter()
            is Event.NavigationStateHandled -> setState { copy(navigateState = NavigateState.Idle) }
            is Event.OnBackPressed -> {
                val action = ShareFragmentDirections.actionShareFragmentToHomeFragment()
                // The value is read into a local once; the Ready check below smart-casts it, so
                // its interstitialAd can go into the Show state.
                val interState = adsManager.interState.value
                // As in the editor: a free user sees a ready interstitial, then goes home once it closes.
                if (interState is AdsManager.InterState.Ready && !premiumManager.hasPremium) {
                    // This collector lives as long as viewModelScope and is never cancelled here,
                    // so any later Closed emission sets Navigate again and clears the Show
                    // request.
                    viewModelScope.launch {
                        adsManager.interState.collect {
                            if (it is AdsManager.InterState.Closed) {
                                setState { copy(navigateState = NavigateState.Navigate(action), showInterState = ShowInterState.Idle) }
                            }
                        }
                    }
                    setState { copy(showInterState = ShowInterState.Show(interState.interstitialAd)) }
                } else {
                    setState { copy(navigateState = NavigateState.Navigate(action)) }
                }
            }
        }
    }
}
