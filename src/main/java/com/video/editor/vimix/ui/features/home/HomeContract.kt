/*
 * Defines the immutable state and the input events for a screen built on the project's UiState and
 * UiEvent types. State bundles nine separate fields, seven of them sealed hierarchies defined
 * here, and every one of those hierarchies has an Idle case. Each sub-state can change on its own.
 * The two Error cases link back to Event by optionally carrying one.
 */
package com.video.editor.vimix.ui.features.home

import android.os.Bundle
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.video.editor.vimix.data.model.CategoryModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class HomeContract {
    /**
     * As a data class, a State can have one sub-state replaced with copy while the other fields
     * keep their values.
     */
    data class State(
        val categoriesState: CategoriesState,
        val videosState: VideosState,
        val currentVideo: VideoModel?,
        val navigationState: NavigateState,
        val requestKeyState: RequestKeyState,
        val showInterState: ShowInterState,
        val giftState: GiftState,
        val pagerState: PagerState,
        val playerState: PlayerState
    ) : UiState

    sealed class CategoriesState {
        object Idle : CategoriesState()
        object Loading : CategoriesState()
        /**
         * currentCategory is a plain Int stored beside the list, so nothing here ties it to an
         * entry in categories.
         */
        data class Success(val categories: List<CategoryModel>, val currentCategory: Int) : CategoriesState()
        /**
         * retryEvent defaults to null, so an error may carry no Event at all.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) : CategoriesState()
    }

    sealed class VideosState {
        object Idle : VideosState()
        object Loading : VideosState()
        data class Success(val videos: List<VideoModel>) : VideosState()
        data class Error(val message: TextResource, val retryEvent: Event? = null) : VideosState()
    }

    sealed class PagerState {
        object Idle : PagerState()
        /**
         * The two flags are independent, so both, either or neither can be true.
         */
        data class Setup(val canPrev: Boolean, val canNext: Boolean) : PagerState()
    }

    sealed class RequestKeyState {
        object Idle : RequestKeyState()
        data class Setup(val requestKey: String) : RequestKeyState()
    }

    /**
     * The sealed class can hold at most one of the three ad kinds at a time.
     */
    sealed class ShowInterState {
        object Idle : ShowInterState()
        data class ShowInter(val interstitialAd: InterstitialAd) : ShowInterState()
        data class ShowReward(val rewardAd: RewardedAd) : ShowInterState()
        data class ShowRewardInter(val rewardInterstitialAd: RewardedInterstitialAd) : ShowInterState()
    }

    /**
     * Idle and None are distinct objects, so a when over GiftState has to handle each of them.
     */
    sealed class GiftState {
        object Idle : GiftState()
        object None : GiftState()
        object ShowGiftBox : GiftState()
    }

    sealed class PlayerState {
        object Idle : PlayerState()
        object Pause : PlayerState()
        object Play : PlayerState()
    }

    sealed class Event : UiEvent {
        object FetchCategories : Event()
        data class SetCategory(val categoryId: Int) : Event()
        /**
         * Here the category is a String, while SetCategory identifies a category by an Int.
         */
        data class FetchVideos(val category: String, val page: Int) : Event()
        data class SelectVideo(val video: VideoModel) : Event()
        data class SelectVideoNoCounter(val video: VideoModel) : Event()
        data class UseTemplate(val permissionsGranted: Boolean) : Event()
        object GiftClick : Event()
        object NavigationStateHandled : Event()
        object LoadRewarded : Event()
        object CheckPremiumScreen : Event()
        object ShowPremiumScreen : Event()
        data class OnFragmentResult(val key: String, val result: Bundle) : Event()
    }
}
