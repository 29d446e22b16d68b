/*
 * Defines what the premium screen accepts and exposes: Event values are the actions it can
 * receive, and State holds three separate sub-states, so loading subscriptions, handing a result
 * back under a request key, and showing an interstitial ad can each change without touching the
 * others.
 */
package com.video.editor.vimix.ui.features.premium

import android.os.Bundle
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.editor.vimix.data.model.SkuModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class PremiumContract {
    sealed class Event : UiEvent {
        object FetchSubs: Event()
        object Cancel: Event()
        data class Continue(val sku: String): Event()
    }

    data class State(
        val subsState: SubsState,
        val setResultState: SetResultState,
        val showInterState: ShowInterState
    ) : UiState


    sealed class SubsState {
        object Idle : SubsState()
        object Loading : SubsState()
        /**
         * Success carries two products together, a main one and an additional one.
         */
        data class Success(val skuMain: SkuModel, val skuAdditional: SkuModel) : SubsState()
        /**
         * retryEvent defaults to null, meaning the error has no event to resend.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) : SubsState()
    }

    sealed class ShowInterState {
        object Idle : ShowInterState()
        data class ShowInter(val interstitialAd: InterstitialAd) : ShowInterState()
    }

    sealed class SetResultState {
        object Idle : SetResultState()
        data class SetResult(val requestKey: String, val result: Bundle): SetResultState()
    }
}
