package com.video.editor.vimix.ui.features.home

import android.Manifest
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.boolean
import com.video.editor.vimix.data.database.VideosDao
import com.video.editor.vimix.data.long
import com.video.editor.vimix.data.model.CategoryModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.model.VideoHistoryModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.data.repository.RemoteRepository
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.home.HomeContract.CategoriesState
import com.video.editor.vimix.ui.features.home.HomeContract.VideosState
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.random.Random

class HomeViewModel(
    private val remoteRepository: RemoteRepository,
    private val videosDao: VideosDao,
    private val adsManager: AdsManager,
    private val premiumManager: PremiumManager,
    private val remoteConfig: FirebaseRemoteConfig,
    sharedPreferences: SharedPreferences,
) : BaseViewModel<HomeContract.Event, HomeContract.State>() {

    /**
     * Holds a category id once categories load. fetchCategories first reads it as a list index
     * (getOrNull) and then replaces it with the id found there.
     */
    private var currentCategory: Int = 0

    /**
     * Counts video selections by non-premium users to pace interstitials. It is kept in memory
     * only and starts at 0 for each ViewModel.
     */
    private var pageChangedCnt: Int = 0

    /**
     * Kotlin runs initializers in textual order, so the properties declared below are not set yet
     * while this block runs. Anything started here may read them only later, as loadGift does
     * after its delay.
     */
    init {
        setEvent(HomeContract.Event.FetchCategories)
        loadGift()
    }

    private var giftTaken: Boolean by sharedPreferences.boolean(
        GIFT_TAKEN_PREFS,
        false
    )
    private var giftVisible: Boolean = false

    /**
     * When nothing is stored, the default is the time this ViewModel was built, so
     * checkPremiumScreen waits a full interval from then.
     */
    private var premiumScreenTime: Long by sharedPreferences.long(
        PREMIUM_SCREEN_LAST_TIME_PREFS,
        System.currentTimeMillis()
    )

    /**
     * Keyed by category id, in fetch order. A duplicate id keeps the last category with that id.
     */
    private var categories: Map<Int, CategoryModel> = emptyMap()

    private var giftStartLoad = System.currentTimeMillis()

    private var fakeVideos: JSONObject = JSONObject()

    override fun createInitialState(): HomeContract.State {
        return HomeContract.State(
            CategoriesState.Idle,
            VideosState.Idle,
            null,
            NavigateState.Idle,
            HomeContract.RequestKeyState.Idle,
            HomeContract.ShowInterState.Idle,
            HomeContract.GiftState.Idle,
            HomeContract.PagerState.Setup(false, false),
            HomeContract.PlayerState.Idle
        )
    }

    override fun handleEvent(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.LoadRewarded -> {
                if (!premiumManager.hasPremium) {
                    // All three loads run in this order inside one coroutine.
                    viewModelScope.launch {
                        adsManager.loadRewarded()
                        adsManager.loadRewardedInter()
                        adsManager.loadInter()
                    }
                }
            }
            is HomeContract.Event.FetchCategories -> {
                fetchCategories()
            }
            is HomeContract.Event.SetCategory -> {
                currentCategory = event.categoryId
                val category = categories[currentCategory]

                setState {
                    copy(
                        categoriesState = CategoriesState.Success(
                            categories.values.toList(),
                            currentCategory
                        )
                    )
                }

                // An id missing from the map requests videos with an empty category name.
                fetchVideos(category?.category ?: "", 1)
            }
            is HomeContract.Event.FetchVideos -> {
                fetchVideos(event.category, event.page)
            }
            is HomeContract.Event.SelectVideo -> {
                selectVideo(event.video)
            }
            is HomeContract.Event.GiftClick -> {
                val action = HomeFragmentDirections.actionHomeFragmentToGiftDialog(
                    REQUEST_KEY_GIFT
                )

                // Clears navigationState so that only the gift navigation is pending.
                setState {
                    copy(
                        navigationState = NavigateState.Idle,
                        giftState = HomeContract.GiftState.Navigate(action)
                    )
                }
            }
            is HomeContract.Event.SelectVideoNoCounter -> {
                // Same reset as selectVideo, but the selection does not count toward the
                // interstitial interval.
                setState {
                    copy(
                        currentVideo = event.video,
                        pagerState = HomeContract.PagerState.Idle,
                        playerState = HomeContract.PlayerState.Idle
                    )
                }
            }
            is HomeContract.Event.UseTemplate -> {
                if (event.permissionsGranted) {
                    useTemplate()
                } else {
                    val action = HomeFragmentDirections.
                        actionHomeFragmentToPermissionsDialog(REQUIRES_PERMISSIONS, REQUEST_KEY_PERMISSIONS)

                    setState { copy(navigationState = NavigateState.Navigate(action)) }
                }
            }
            is HomeContract.Event.NavigationStateHandled -> {
                setState { copy(navigationState = NavigateState.Idle) }
            }
            is HomeContract.Event.OnFragmentResult -> {
                when (event.key) {
                    REQUEST_KEY_GIFT -> {
                        // A missing "success" key reads as false, so the gift counts as not taken
                        // and the gift UI goes back to Setup.
                        giftTaken = event.result.getBoolean("success")

                        if (!giftTaken) {
                            setState {
                                copy(
                                    giftState = HomeContract.GiftState.Setup,
                                    requestKeyState = HomeContract.RequestKeyState.Idle,
                                    pagerState = HomeContract.PagerState.Idle
                                )
                            }
                        } else {
                            setState {
                                copy(
                                    requestKeyState = HomeContract.RequestKeyState.Idle
                                )
                            }
                        }
                    }
                    REQUEST_KEY_PREMIUM -> {
                        val result = event.result.getBoolean("success")
                        // Only a successful purchase clears the pending request key. A declined
                        // result leaves it as it was.
                        if (result) {
                            setState {
                                copy(
                                    requestKeyState = HomeContract.RequestKeyState.Idle
                                )
                            }
                        }
                    }
                    REQUEST_KEY_PERMISSIONS -> {
                        // A denial does nothing, and the user has to tap the template again.
                        if (event.result.getBoolean("success")) {
                            useTemplate()
                        }
                    }
                }
            }
            is HomeContract.Event.CheckPremiumScreen -> {
                checkPremiumScreen()
            }
            is HomeContract.Event.ShowPremiumScreen -> {
                // An empty remote value is treated as "full". Only "paywall_off" stops this path.
                // checkPremiumScreen does not read this key.
                val startAppType = remoteConfig.getString(START_APP_KEY).let {
                    if (it.isEmpty()) START_APP_MODE_FULL else it
                }
                if (startAppType != START_APP_MODE_PAYWALL_OFF) {
                    showPremiumScreen()
                }
            }
        }
    }

    private fun checkPremiumScreen() {
        // PREMIUM_SCREEN_INTERVAL is 60 * 60 * 1000 = 3,600,000 ms, which is one hour since the
        // last stored showing.
        if (!premiumManager.hasPremium && System.currentTimeMillis() - premiumScreenTime > PREMIUM_SCREEN_INTERVAL) {
            showPremiumScreen()
        }
    }

    private fun showPremiumScreen() {
        if (premiumManager.hasPremium) return

        // The timestamp is saved before navigating, so every route into the paywall restarts the
        // hourly wait.
        premiumScreenTime = System.currentTimeMillis()
        val startAppType = remoteConfig.getString(START_APP_KEY).let {
            if (it.isEmpty()) START_APP_MODE_FULL else it
        }

        // The gift offer is dropped only in "lite" mode.
        val withGift = startAppType != START_APP_MODE_LITE
        val action = HomeFragmentDirections.actionHomeFragmentToPremiumFragment(
            REQUEST_KEY_PREMIUM, withGift
        )
        setState {
            copy(
                pagerState = HomeContract.PagerState.Idle,
                playerState = HomeContract.PlayerState.Idle,
                navigationState = NavigateState.Navigate(action)
            )
        }
    }

    private fun selectVideo(video: VideoModel) {
        setState {
            copy(
                currentVideo = video,
                pagerState = HomeContract.PagerState.Idle,
                playerState = HomeContract.PlayerState.Idle
            )
        }

        if (!premiumManager.hasPremium) {
            ++pageChangedCnt

            // Fires on the 3rd, 6th, 9th and so on selection. If no interstitial is ready, that
            // slot passes and the next chance comes at the next multiple. A shown interstitial
            // sets currentVideo to null.
            if (pageChangedCnt % INTER_INTERVAL == 0) {
                showInter(null)
            }
        }
    }

    private fun loadGift() {
        if (premiumManager.hasPremium) return

        viewModelScope.launch(Dispatchers.IO) {
            // The wait is random in [10000, 30000) ms.
            delay(Random.nextLong(GIFT_MIN_TIMEOUT.toLong(), GIFT_MAX_TIMEOUT.toLong()))

            if (giftTaken) return@launch

            val loadTime = System.currentTimeMillis() - giftStartLoad
            // Returns when the elapsed time is in 10001..29999 ms. Only an elapsed time of at most
            // 10000 ms or at least 29999 ms reaches showGift.
            if (loadTime in (GIFT_MIN_TIMEOUT + 1)..(GIFT_MAX_TIMEOUT - 1)) return@launch

            showGift()
        }
    }

    private fun showGift() {
        giftVisible = true
        val action = HomeFragmentDirections.actionHomeFragmentToGiftDialog(REQUEST_KEY_GIFT)

        // Drops the current video and stops the pager and player before the gift dialog opens.
        setState {
            copy(
                currentVideo = null,
                pagerState = HomeContract.PagerState.Idle,
                playerState = HomeContract.PlayerState.Idle,
                giftState = HomeContract.GiftState.Navigate(action)
            )
        }
    }

    private fun showInter(video: VideoModel?) {
        // Acts only when the interstitial is Ready. Otherwise neither the ad nor the state
        // changes.
        when (val state = adsManager.interState.value) {
            is AdsManager.InterState.Ready -> {
                viewModelScope.launch {
                    adsManager.showInter()
                }

                setState {
                    copy(
                        currentVideo = video,
                        pagerState = HomeContract.PagerState.Idle,
                        playerState = HomeContract.PlayerState.Idle,
                        interState = HomeContract.ShowInterState.Showed(state)
                    )
                }
            }
        }
    }

    private fun showRewardedInter(video: VideoModel) {
        when (val state = adsManager.rewardedInterState.value) {
            is AdsManager.RewardedInterState.Ready -> {
                viewModelScope.launch {
                    adsManager.showRewardedInter()
                }

                setState {
                    copy(
                        currentVideo = video,
                        pagerState = HomeContract.PagerState.Idle,
                        playerState = HomeContract.PlayerState.Idle,
                        interState = HomeContract.ShowInterState.RewardedShowed(state)
                    )
                }
            }
        }
    }

    private fun showRewarded(video: VideoModel) {
        when (val state = adsManager.rewardedState.value) {
            is AdsManager.RewardedState.Ready -> {
                viewModelScope.launch {
                    adsManager.showRewarded()
                }

                setState {
                    copy(
                        currentVideo = video,
                        pagerState = HomeContract.PagerState.Idle,
                        playerState = HomeContract.PlayerState.Idle,
                        interState = HomeContract.ShowInterState.RewardedShowed(state)
                    )
                }
            }
        }
    }

    private fun useTemplate() {
        // Without a current video, this does nothing.
        val video = uiState.value.currentVideo

        video?.let {
            // Access is open when the video is free, the user has premium, or a gift is held. A
            // held gift is spent below even for premium users.
            if (!video.isPremium || premiumManager.hasPremium || giftTaken) {
                if (!premiumManager.hasPremium && !giftTaken) {
                    // Free access without premium prefers a rewarded interstitial, then a plain
                    // interstitial. It falls back to UseTemplate(false, false) when neither is
                    // ready.
                    when (adsManager.rewardedInterState.value) {
                        is AdsManager.RewardedInterState.Ready -> {
                            showRewardedInter(video)
                        }
                        else -> {
                            when (adsManager.interState.value) {
                                is AdsManager.InterState.Ready -> {
                                    showInter(video)
                                }
                                else -> {
                                    // no ad is ready
                                    setState {
                                        copy(
                                            currentVideo = video,
                                            pagerState = HomeContract.PagerState.Idle,
                                            playerState = HomeContract.PlayerState.Idle,
                                            interState = HomeContract.ShowInterState.UseTemplate(
                                                false,
                                                false
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // a taken gift is spent on a single template
                    if (giftTaken) giftTaken = false

                    setState {
                        copy(
                            currentVideo = video,
                            pagerState = HomeContract.PagerState.Idle,
                            playerState = HomeContract.PlayerState.Idle,
                            interState = HomeContract.ShowInterState.UseTemplate(true, false)
                        )
                    }
                }
            } else {
                // For a locked premium video, a rewarded ad is preferred, then an interstitial.
                // With no ad ready it still proceeds as UseTemplate(true, false).
                when (adsManager.rewardedState.value) {
                    is AdsManager.RewardedState.Ready -> {
                        showRewarded(video)
                    }
                    else -> {
                        when (adsManager.interState.value) {
                            is AdsManager.InterState.Ready -> {
                                showInter(video)
                            }
                            else -> {
                                // no ad is ready
                                setState {
                                    copy(
                                        currentVideo = video,
                                        pagerState = HomeContract.PagerState.Idle,
                                        playerState = HomeContract.PlayerState.Idle,
                                        interState = HomeContract.ShowInterState.UseTemplate(
                                            true,
                                            false
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun fetchCategories() = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(categoriesState = CategoriesState.Loading) }

        try {
            val result = remoteRepository.fetchCategories()

            categories = result.associateBy {
                it.id
            }

            // For example, index 0 gives the first category's id. An empty or too-short list gives
            // 0.
            val selectedCategory = result.getOrNull(currentCategory)?.id ?: 0
            currentCategory = selectedCategory

            val category = categories[selectedCategory]

            // SetCategory also sets state and starts fetchVideos for this category, alongside the
            // call below.
            setEvent(HomeContract.Event.SetCategory(selectedCategory))
            setState {
                copy(
                    categoriesState = CategoriesState.Success(
                        categories.values.toList(),
                        currentCategory
                    )
                )
            }

            fetchVideos(category?.category ?: "", 1)
        } catch (error: Throwable) {
            // The retry event reruns the whole category fetch.
            setState {
                copy(
                    categoriesState = CategoriesState.Error(
                        error = TextResource.fromText(error.toString()),
                        retryEvent = HomeContract.Event.FetchCategories
                    )
                )
            }
        }
    }

    private fun fetchVideos(category: String, page: Int) =
        viewModelScope.launch(Dispatchers.IO) {
            setState {
                // The previous list stays visible during loading only when the last state was
                // Success. Otherwise loading starts from an empty list.
                when (videosState) {
                    is VideosState.Success -> {
                        copy(videosState = VideosState.Loading(videosState.videos))
                    }
                    else -> {
                        copy(videosState = VideosState.Loading(emptyList()))
                    }
                }
            }

            try {
                var result: List<VideoModel> = remoteRepository.fetchVideos(category, page)

                // Flags must be stored before reading back. The list shown comes from
                // videosDao.getAll(), not from the network result.
                insertNewVideos(result)

                result = videosDao.getAll()

                // Each successful load also waits again for the gift key and resets the pager to
                // Setup(false, false).
                setState {
                    copy(
                        videosState = VideosState.Success(
                            result,
                            currentCategory,
                            page
                        ),
                        requestKeyState = HomeContract.RequestKeyState.WaitFor(listOf(REQUEST_KEY_GIFT)),
                        pagerState = HomeContract.PagerState.Setup(false, false)
                    )
                }
            } catch (error: Throwable) {
                setState {
                    copy(
                        videosState = VideosState.Error(
                            error = TextResource.fromText(error.toString()),
                            retryEvent = HomeContract.Event.FetchVideos(
                                category,
                                page
                            )
                        )
                    )
                }
            }
        }

    /**
     * Videos already stored keep the flags they were saved with. Only videos for which isExist is
     * false are flagged and inserted.
     */
    private suspend fun insertNewVideos(videos: List<VideoModel>) {
        // only videos not stored yet get random new/premium flags
        val existsVideos = videos
            .filter { !videosDao.isExist(it.id) }

        // Counts truncate. For example, 4 unstored videos give newCount 2 (4 × 0.5) and
        // premiumCount 2 (4 × 0.7 = 2.8). Both counts are at most the list size, so random() never
        // runs on an empty list.
        val newCount = (existsVideos.size * CHANCE_NEW).toInt()
        val premiumCount = (existsVideos.size * CHANCE_PREMIUM).toInt()

        // Each pass works on its own copy, so one video can be both new and premium. Removing each
        // pick keeps a video from being chosen twice in the same pass. The copy is shallow, so the
        // flags land on the shared VideoModel objects.
        existsVideos.toMutableList().run {
            repeat (newCount) {
                random().apply { isNew = true }.also { remove(it) }
            }
        }

        existsVideos.toMutableList().run {
            repeat (premiumCount) {
                random().apply { isPremium = true }.also { remove(it) }
            }
        }

        existsVideos.forEach {
            val entity = VideoHistoryModel(
                id = it.id,
                isPremium = it.isPremium,
                isNew = it.isNew
            )

            videosDao.insert(entity)
        }
    }

    companion object {
        /**
         * One hour in milliseconds.
         */
        private const val PREMIUM_SCREEN_INTERVAL: Long = 60 * 60 * 1000

        private const val PREMIUM_SCREEN_LAST_TIME_PREFS = "premium_screen_last_time"
        private const val GIFT_TAKEN_PREFS = "gift_taken"

        private const val GIFT_MIN_TIMEOUT = 10000
        private const val GIFT_MAX_TIMEOUT = 30000

        private const val INTER_INTERVAL = 3

        private const val CHANCE_NEW = 0.5f
        private const val CHANCE_PREMIUM = 0.7f

        private const val VIDEO_TYPE_DUMMY = "dummy"
        private const val VIDEO_TYPE_REAL = "real"
        private const val VIDEO_TYPE_KEY = "video_type"

        val REQUIRES_PERMISSIONS =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        private const val REQUEST_KEY_GIFT = "gift"
        private const val REQUEST_KEY_PERMISSIONS = "permissions"
        private const val REQUEST_KEY_PREMIUM = "premium_screen"

        private const val START_APP_KEY = "start_app"
        private const val START_APP_MODE_FULL = "full"
        private const val START_APP_MODE_LITE = "lite"
        private const val START_APP_MODE_PAYWALL_OFF = "paywall_off"
    }
}
