/*
 * Drives the home screen: it loads categories and their videos from RemoteRepository, gives newly
 * seen videos random new and premium flags kept in VideosDao, and turns screen events into copies
 * of HomeContract.State. handleEvent is the single entry point. It updates state through setState
 * and starts coroutines in viewModelScope for network work, for waiting on ad readiness and for
 * listening for a closed ad. Navigation is a NavigateState plus a request key. The result that the
 * gift, premium or permissions screen sends back arrives as OnFragmentResult carrying that key.
 * Users without premium or a held gift get an interstitial every third swipe, and an ad with the
 * download dialog when one is ready. Users without premium also get a delayed gift offer once a
 * rewarded ad is ready. Remote config chooses real or dummy video media, and whether the paywall
 * shows and whether it offers a gift.
 */
package com.video.editor.vimix.ui.features.home

import android.Manifest
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.api.request.GetAllCategoryRequest
import com.video.editor.vimix.data.api.request.GetCatVideoRequest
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.random.Random

/**
 * Takes its services by constructor; sharedPreferences is not stored, it only backs the giftTaken
 * and premiumScreenTime delegates.
 */
class HomeViewModel(
    private val remoteRepository: RemoteRepository,
    private val videosDao: VideosDao,
    private val adsManager: AdsManager,
    private val premiumManager: PremiumManager,
    private val remoteConfig: FirebaseRemoteConfig,
    sharedPreferences: SharedPreferences,
) : BaseViewModel<HomeContract.Event, HomeContract.State>() {

    /**
     * Holds the id of the selected category once categories load; fetchCategories starts with the
     * first id in payload order.
     */
    private var currentCategory: Int = 0

    /**
     * Counts video selections by a user without premium; selectVideo shows an interstitial
     * whenever it reaches a multiple of INTER_INTERVAL. It is never reset, so it counts over the
     * whole life of this view model.
     */
    private var pageChangedCnt: Int = 0

    /**
     * Read and written through the sharedPreferences.boolean delegate under key gift_taken,
     * default false. OnFragmentResult sets it from the gift dialog's result, and useTemplate sets
     * it back to false once a gift-backed template is used.
     */
    private var giftTaken: Boolean by sharedPreferences.boolean(
        GIFT_TAKEN_PREFS,
        false
    )
    private var giftVisible: Boolean = false

    /**
     * Time of the last paywall in milliseconds, read and written through the
     * sharedPreferences.long delegate; the default passed in is the clock at the moment this view
     * model is built. checkPremiumScreen compares it with now, and showPremiumScreen writes it.
     */
    private var premiumScreenTime: Long by sharedPreferences.long(
        PREMIUM_SCREEN_LAST_TIME_PREFS,
        System.currentTimeMillis()
    )

    /**
     * Categories keyed by id, filled by fetchCategories; SetCategory looks up the category name
     * here and rebuilds the Success list from its values.
     */
    private var categories: Map<Int, CategoryModel> = emptyMap()

    /**
     * Construction time, the origin from which loadGift measures how long the rewarded ad took to
     * become Ready.
     */
    private var giftStartLoad = System.currentTimeMillis()

    /**
     * Fake media per category name, empty unless the remote video_type is dummy and getFakeVideos
     * succeeded; fetchVideos replaces a category's videos only when this object has a key for that
     * category.
     */
    private var fakeVideos: JSONObject = JSONObject()

    /**
     * Kotlin runs initializers in textual order, so this block stays below the properties declared
     * above: the work it starts may read them at once.
     */
    init {
        // Categories load through the same event that a failed load offers as its retryEvent.
        setEvent(HomeContract.Event.FetchCategories)
        // Without premium, waits for a rewarded ad and then opens the gift dialog; with premium,
        // hides the gift at once.
        loadGift()
    }

    override fun createInitialState(): HomeContract.State {
        // Every part starts Idle and there is no current video; the pager starts with neither
        // previous nor next.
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

    /**
     * Most branches only copy the state through setState; the ones that load data or wait on ads
     * hand off to the private methods below, which launch their own coroutines.
     */
    override fun handleEvent(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.LoadRewarded -> {
                // Premium users load no ads at all. Each LoadRewarded event launches its own
                // collector.
                if (!premiumManager.hasPremium) {
                    viewModelScope.launch {
                        // Suspends while collecting and loads the ads on every true emission, so
                        // nothing loads before the ads SDK is initialised.
                        adsManager.initState.collect {
                            if (it) {
                                adsManager.loadRewarded()
                                adsManager.loadRewardedInter()
                                adsManager.loadInter()
                            }
                        }
                    }
                }
            }
            is HomeContract.Event.FetchCategories -> {
                fetchCategories()
            }
            is HomeContract.Event.SetCategory -> {
                // An id missing from categories leaves category null; the Success state still
                // names that id as selected, and fetchVideos gets an empty category name.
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

                // Switching category always starts again from page 1, which also makes the first
                // video current in fetchVideos.
                fetchVideos(category?.category ?: "", 1)
            }
            is HomeContract.Event.FetchVideos -> {
                // Used for paging and as the retryEvent of a failed video load.
                fetchVideos(event.category, event.page)
            }
            is HomeContract.Event.SelectVideo -> {
                selectVideo(event.video)
            }
            is HomeContract.Event.GiftClick -> {
                val action = HomeFragmentDirections.actionHomeFragmentToGiftDialog(
                    REQUEST_KEY_GIFT
                )

                // Sets the same state as showGift: navigate to the gift dialog and tag request key
                // "gift".
                setState {
                    copy(
                        navigationState = NavigateState.Navigate(action),
                        requestKeyState = HomeContract.RequestKeyState.Setup(REQUEST_KEY_GIFT)
                    )
                }
            }
            is HomeContract.Event.SelectVideoNoCounter -> {
                // Updates the pager like SelectVideo but does not count toward the interstitial
                // interval.
                setState(selectVideoPagerState(event.video))
            }
            is HomeContract.Event.UseTemplate -> {
                // The caller reports whether permissions are granted; without them the permissions
                // dialog opens, and a success result comes back into useTemplate through
                // OnFragmentResult.
                if (event.permissionsGranted) {
                    useTemplate()
                } else {
                    val action = HomeFragmentDirections.
                        actionHomeFragmentToPermissionsDialog(REQUIRES_PERMISSIONS, REQUEST_KEY_PERMISSIONS)

                    // Navigates to the dialog and tags request key "permissions", so its result
                    // comes back as OnFragmentResult.
                    setState {
                        copy(
                            navigationState = NavigateState.Navigate(action),
                            requestKeyState = HomeContract.RequestKeyState.Setup(REQUEST_KEY_PERMISSIONS)
                        )
                    }
                }
            }
            is HomeContract.Event.NavigationStateHandled -> {
                setState { copy(navigationState = NavigateState.Idle) }
            }
            is HomeContract.Event.OnFragmentResult -> {
                when (event.key) {
                    REQUEST_KEY_GIFT -> {
                        // A missing "success" key reads as false, so the gift counts as not taken
                        // and the gift box shows, so btnGift can open the dialog again.
                        giftTaken = event.result.getBoolean("success")

                        // Not taken also resets the pager to Idle; taken only hides the gift box
                        // and clears the key.
                        if (!giftTaken) {
                            setState {
                                copy(
                                    giftState = HomeContract.GiftState.ShowGiftBox,
                                    requestKeyState = HomeContract.RequestKeyState.Idle,
                                    pagerState = HomeContract.PagerState.Idle
                                )
                            }
                        } else {
                            setState {
                                copy(
                                    giftState = HomeContract.GiftState.None,
                                    requestKeyState = HomeContract.RequestKeyState.Idle
                                )
                            }
                        }
                    }
                    REQUEST_KEY_PREMIUM -> {
                        // Only a successful purchase clears the pending request key and the gift box.
                        // A declined result leaves them as they were.
                        if (event.result.getBoolean("success")) {
                            setState {
                                copy(
                                    giftState = HomeContract.GiftState.None,
                                    requestKeyState = HomeContract.RequestKeyState.Idle
                                )
                            }
                        }
                    }
                    // A declined permissions result does nothing: the template is not used and
                    // requestKeyState stays as it was.
                    REQUEST_KEY_PERMISSIONS -> {
                        if (event.result.getBoolean("success")) {
                            useTemplate()
                        }
                    }
                }
            }
            is HomeContract.Event.CheckPremiumScreen -> {
                // Shows the paywall only to users without premium and only after
                // PREMIUM_SCREEN_INTERVAL since the last one; remote config is not checked on this
                // path.
                checkPremiumScreen()
            }
            is HomeContract.Event.ShowPremiumScreen -> {
                // An explicit request: there is no interval check, but a remote value of
                // paywall_off suppresses it. An empty remote value counts as full.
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
        // Example: premiumScreenTime 1,000,000 and now 3,000,000 gives 2,000,000, under 3,600,000,
        // so nothing shows; now 5,000,000 gives 4,000,000 and the paywall shows.
        if (!premiumManager.hasPremium && System.currentTimeMillis() - premiumScreenTime > PREMIUM_SCREEN_INTERVAL) {
            showPremiumScreen()
        }
    }

    private fun showPremiumScreen() {
        // Checked again here because ShowPremiumScreen calls this without checkPremiumScreen's
        // premium test.
        if (premiumManager.hasPremium) return

        // Stamped before navigating, so the next checkPremiumScreen waits a full interval from now
        // whether or not the user buys.
        premiumScreenTime = System.currentTimeMillis()
        val startAppType = remoteConfig.getString(START_APP_KEY).let {
            if (it.isEmpty()) START_APP_MODE_FULL else it
        }

        // Only lite drops the gift from the paywall; full, paywall_off, an empty value (read as
        // full) or any other value keep it.
        val withGift = startAppType != START_APP_MODE_LITE
        val action = HomeFragmentDirections.actionHomeFragmentToPremiumFragment(
            REQUEST_KEY_PREMIUM, withGift
        )
        // Navigates to the paywall and tags request key "premium_screen"; other fields are copied
        // unchanged.
        setState {
            copy(
                pagerState = HomeContract.PagerState.Idle,
                playerState = HomeContract.PlayerState.Idle,
                navigationState = NavigateState.Navigate(action),
                requestKeyState = HomeContract.RequestKeyState.Setup(REQUEST_KEY_PREMIUM)
            )
        }
    }

    /**
     * Makes video current and sets prev/next from its place in the Success list.
     */
    private fun selectVideoPagerState(video: VideoModel): HomeContract.State.() -> HomeContract.State = {
        val videos = (videosState as? VideosState.Success)?.videos
        val index = videos?.indexOf(video) ?: -1
        val hasPrevious = index > 0
        val hasNext = index < (videos?.size ?: 0) - 1
        copy(
            currentVideo = video,
            pagerState = HomeContract.PagerState.Setup(hasPrevious, hasNext),
            playerState = HomeContract.PlayerState.Idle
        )
    }

    /**
     * Besides the pager update, counts the selection for the interstitial; premium users are not
     * counted.
     */
    private fun selectVideo(video: VideoModel) {
        setState(selectVideoPagerState(video))

        if (!premiumManager.hasPremium) {
            ++pageChangedCnt

            // Fires on the 3rd, 6th, 9th and so on selection. If no interstitial is ready, that
            // slot passes and the next chance comes at the next multiple.
            if (pageChangedCnt % INTER_INTERVAL == 0) {
                showInter(null)
            }
        }
    }

    private fun loadGift() {
        // Premium users never see the gift, so the box is hidden and no rewarded state is watched.
        if (premiumManager.hasPremium) {
            setState { copy(giftState = HomeContract.GiftState.None) }
            return
        }

        viewModelScope.launch {
            // Suspends until the first Ready cancels this scope.
            val scope = this
            adsManager.rewardedState.collect { value ->
                when (value) {
                    is AdsManager.RewardedState.Ready -> {
                        // Show the gift once 30 s have passed since loading started, otherwise after a random delay
                        val elapsed = System.currentTimeMillis() - giftStartLoad
                        // Time left until GIFT_MAX_TIMEOUT, measured from construction; zero or
                        // less means the ad took 30 s or longer and the gift shows at once.
                        val timeToWait = GIFT_MAX_TIMEOUT - elapsed

                        if (timeToWait <= 0) {
                            showGift()
                        } else {
                            // When the ad is ready before 10 s, the shortfall is added on top of
                            // timeToWait. Example: elapsed 4,000 ms gives timeToWait 26,000 and
                            // finalDelay 26,000 + 6,000 = 32,000; elapsed 20,000 gives finalDelay
                            // 10,000.
                            val minDelay = GIFT_MIN_TIMEOUT.toLong()
                            val finalDelay = if (elapsed < minDelay) {
                                timeToWait + (minDelay - elapsed)
                            } else {
                                timeToWait
                            }

                            // Random.nextLong(bound) picks from 0 up to but not including the
                            // bound, which is positive here since timeToWait > 0; with elapsed
                            // 20,000 the gift opens somewhere within the next 10 s.
                            val randomDelay = Random.nextLong(finalDelay)
                            delay(randomDelay)

                            showGift()
                        }

                        // Cancelling the launched coroutine ends the collect, so a later Ready
                        // emission opens no second gift dialog.
                        scope.cancel()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Called only from loadGift; it uses the same navigation and key as GiftClick, so the dialog's
     * result arrives under key gift either way.
     */
    private fun showGift() {
        // A held gift, or premium bought meanwhile, makes the offer pointless.
        if (giftTaken || premiumManager.hasPremium) return

        giftVisible = true
        val action = HomeFragmentDirections.actionHomeFragmentToGiftDialog(REQUEST_KEY_GIFT)

        // Navigates to the gift dialog and tags request key "gift"; other fields are copied
        // unchanged.
        setState {
            copy(
                navigationState = NavigateState.Navigate(action),
                requestKeyState = HomeContract.RequestKeyState.Setup(REQUEST_KEY_GIFT)
            )
        }
    }

    /**
     * video is null for the swipe-count interstitial and set when a template is used; in the
     * second case the download dialog is requested together with the ad.
     */
    private fun showInter(video: VideoModel?) {
        // Acts only when the interstitial is Ready. Otherwise neither the ad nor the state
        // changes. HomeFragment shows the ad.
        when (val interState = adsManager.interState.value) {
            is AdsManager.InterState.Ready -> {
                // Listens for Closed so the pause set below is undone when the ad goes away.
                viewModelScope.launch {
                    collectInterClosed()
                }

                setState {
                    // With no video, the ad is shown and the player paused, and navigationState is
                    // left as it was.
                    if (video == null) {
                        copy(
                            showInterState = HomeContract.ShowInterState.ShowInter(
                                interState.interstitialAd
                            ),
                            playerState = HomeContract.PlayerState.Pause
                        )
                    } else {
                        // With a video, the download dialog is opened in the same state change, so
                        // the ad and the dialog are requested together.
                        copy(
                            showInterState = HomeContract.ShowInterState.ShowInter(
                                interState.interstitialAd
                            ),
                            navigationState = NavigateState.Navigate(
                                HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                                    video
                                )
                            ),
                            playerState = HomeContract.PlayerState.Pause
                        )
                    }
                }
            }
            else -> {}
        }
    }

    private fun showRewardedInter(video: VideoModel) {
        // Reads the state again itself; useTemplate checked Ready just before, and if the state is
        // no longer Ready nothing happens.
        when (val rewardInterState = adsManager.rewardedInterState.value) {
            is AdsManager.RewardedInterState.Ready -> {
                // Undoes the pause when the rewarded interstitial reports Closed.
                viewModelScope.launch {
                    collectRewardedInterClosed()
                }

                // Playback pauses while the ad shows.
                setState {
                    copy(
                        navigationState = NavigateState.Navigate(
                            HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                                video
                            )
                        ),
                        showInterState = HomeContract.ShowInterState.ShowRewardInter(
                            rewardInterState.rewardedInterAd
                        ),
                        playerState = HomeContract.PlayerState.Pause
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Counterpart of showRewardedInter for the rewarded ad used on locked premium videos; it reads
     * the same rewardedState flow that loadGift watches.
     */
    private fun showRewarded(video: VideoModel) {
        when (val rewardState = adsManager.rewardedState.value) {
            is AdsManager.RewardedState.Ready -> {
                viewModelScope.launch {
                    collectRewardedClosed()
                }

                // Playback pauses while the ad shows.
                setState {
                    copy(
                        navigationState = NavigateState.Navigate(
                            HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                                video
                            )
                        ),
                        showInterState = HomeContract.ShowInterState.ShowReward(
                            rewardState.rewardedAd
                        ),
                        playerState = HomeContract.PlayerState.Pause
                    )
                }
            }
            else -> {}
        }
    }

    // Resets the ad and player state once the interstitial is closed, then stops collecting.
    private suspend fun CoroutineScope.collectInterClosed() {
        // Every emission other than Closed is ignored.
        adsManager.interState.collect {
            if (it is AdsManager.InterState.Closed) {
                // Undoes showInter: the inter state goes back to Idle and the paused player
                // resumes Play.
                setState {
                    copy(
                        showInterState = HomeContract.ShowInterState.Idle,
                        playerState = HomeContract.PlayerState.Play
                    )
                }
                // The receiver is the scope of the coroutine that showInter launched, so this
                // cancels that coroutine and stops the collect.
                cancel()
            }
        }
    }

    // Resets the ad and player state once the rewarded ad is closed, then stops collecting.
    private suspend fun CoroutineScope.collectRewardedClosed() {
        // Same pattern for rewardedState; this collector is separate from the one loadGift runs on
        // the same flow.
        adsManager.rewardedState.collect {
            if (it is AdsManager.RewardedState.Closed) {
                setState {
                    copy(
                        showInterState = HomeContract.ShowInterState.Idle,
                        playerState = HomeContract.PlayerState.Play
                    )
                }
                // Cancels the coroutine that showRewarded launched.
                cancel()
            }
        }
    }

    // Resets the ad and player state once the rewarded interstitial is closed, then stops collecting.
    private suspend fun CoroutineScope.collectRewardedInterClosed() {
        adsManager.rewardedInterState.collect {
            if (it is AdsManager.RewardedInterState.Closed) {
                setState {
                    copy(
                        showInterState = HomeContract.ShowInterState.Idle,
                        playerState = HomeContract.PlayerState.Play
                    )
                }
                // Cancels the coroutine that showRewardedInter launched.
                cancel()
            }
        }
    }

    private fun useTemplate() {
        // Acts on the video currently shown; with no current video nothing happens.
        val video = uiState.value.currentVideo

        video?.let {
            // Access is open when the video is not premium, the user has premium, or a gift is
            // held. Example: a premium video with no premium and no gift goes to the ad-gated
            // branch below.
            if (!video.isPremium || premiumManager.hasPremium || giftTaken) {
                // A free video for a user with neither premium nor a gift shows an ad if one is
                // ready; premium users and gift holders skip ads.
                if (!premiumManager.hasPremium && !giftTaken) {
                    // Free access without premium prefers a rewarded interstitial, then a plain
                    // interstitial. It goes straight to the download dialog when neither is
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
                                    // no ad is ready: only navigation is set; ad and player state
                                    // stay as they were.
                                    setState {
                                        copy(
                                            navigationState = NavigateState.Navigate(
                                                HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                                                    video
                                                )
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

                    // Sets showInterState to Idle, so no ad is requested together with the dialog
                    // on this path.
                    setState {
                        copy(
                            navigationState = NavigateState.Navigate(
                                direction = HomeFragmentDirections.actionHomeFragmentToDownloadDialog(video)
                            ),
                            showInterState = HomeContract.ShowInterState.Idle
                        )
                    }
                }
            } else {
                // For a locked premium video, a rewarded ad is preferred, then an interstitial.
                // With no ad ready it still goes on to the download dialog.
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
                                // no ad is ready: same change as the free path, only navigation
                                // is set, other fields are kept.
                                setState {
                                    copy(
                                        navigationState = NavigateState.Navigate(
                                            HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                                                video
                                            )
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

    /**
     * Runs on Dispatchers.IO, and handleEvent ignores the Job it returns. An exception in the
     * first block, including from the category request, ends in the Error state with a retry.
     */
    private fun fetchCategories() = viewModelScope.launch(Dispatchers.IO) {
        runCatching {
            setState { copy(categoriesState = CategoriesState.Loading) }
            // An empty remote value counts as real, so fake media is fetched only when video_type
            // is exactly dummy.
            val videoType = remoteConfig.getString(VIDEO_TYPE_KEY).takeIf {
                it.isNotEmpty()
            } ?: VIDEO_TYPE_REAL

            if (videoType == VIDEO_TYPE_DUMMY) {
                // The inner runCatching swallows a failure here: categories still load and
                // fakeVideos keeps its previous content.
                runCatching {
                    remoteRepository.getFakeVideos()
                }.onSuccess {
                    fakeVideos = JSONObject(it.string())
                }
            }

            return@runCatching remoteRepository.getAllCategory(GetAllCategoryRequest())
        }.onSuccess {
            // Duplicate ids keep the last category; the first key in payload order becomes current.
            // Only fetchVideos below loads videos, SetCategory is not sent as well.
            categories = it.payload.associateBy { it.id }
            currentCategory = categories.keys.first()
            setState {
                copy(
                    categoriesState = CategoriesState.Success(it.payload, currentCategory)
                )
            }
            fetchVideos(categories[currentCategory]!!.category, 1)
        }.onFailure { error ->
            setState {
                // The message is the exception's toString, and retrying sends FetchCategories
                // again.
                copy(
                    categoriesState = CategoriesState.Error(
                        message = TextResource.fromText(error.toString()),
                        retryEvent = HomeContract.Event.FetchCategories
                    )
                )
            }
        }
    }

    /**
     * Loads one page of one category on Dispatchers.IO; Loading is set before the request and
     * replaced by Success or Error.
     */
    private fun fetchVideos(category: String, page: Int) =
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                setState { copy(videosState = VideosState.Loading) }
                remoteRepository.getCatVideo(
                    GetCatVideoRequest(
                        app = "com.video.editor.vimix",
                        cat = category,
                        page = page
                    )
                )
            }.onSuccess {
                // With fake videos for this category, each entry reuses a random real video with the fake media links
                val videos = if (fakeVideos.has(category)) {
                    // The result has one entry per fake item, whatever the payload size; each copy
                    // gets a fresh Random.nextLong() id, so these entries are never found in
                    // videosDao from an earlier fetch and get new flags each time.
                    val list = mutableListOf<VideoModel>()
                    val array = fakeVideos.getJSONArray(category)
                    for (i in 0 until array.length()) {
                        val obj = array.getJSONObject(i)
                        list.add(
                            it.payload.random().copy(
                                id = Random.nextLong(),
                                videoThumb = obj.getString("prev"),
                                videoLink = obj.getString("video")
                            )
                        )
                    }
                    list
                } else {
                    it.payload
                }
                // Runs before the lookup below, so freshly seen videos get their random flags
                // stored first and are then read back like stored ones.
                insertNewVideos(
                    videos
                )
                // Stored flags override the fields of each returned video, so a video keeps the
                // same new and premium marks across fetches.
                videos.forEach { video ->
                    videosDao.get(video.id)?.also { videoEntity ->
                        video.isPremium = videoEntity.isPremiumVideo
                        video.isNew = videoEntity.isNewVideo
                    }
                }
                // Only page 1 changes the current video, to the first in the list or null when it
                // is empty; later pages keep it. The pager goes back to the first position, with
                // next possible only for two or more videos.
                setState {
                    copy(
                        videosState = VideosState.Success(videos),
                        currentVideo = if (page == 1) videos.firstOrNull() else currentVideo,
                        pagerState = HomeContract.PagerState.Setup(false, videos.size > 1)
                    )
                }
            }.onFailure { error ->
                setState {
                    // Retrying repeats the same category and page; the pager loses both
                    // directions.
                    copy(
                        videosState = VideosState.Error(
                            message = TextResource.fromText(error.toString()),
                            retryEvent = HomeContract.Event.FetchVideos(
                                category,
                                page
                            )
                        ),
                        pagerState = HomeContract.PagerState.Setup(false, false)
                    )
                }
            }
        }

    /**
     * Flags are set on the same VideoModel objects that fetchVideos holds, and each unstored video
     * is then written as a VideoHistoryModel row.
     */
    private suspend fun insertNewVideos(videos: List<VideoModel>) {
        // only videos not stored yet get random new/premium flags
        val unstoredVideos = videos
            .filter { !videosDao.isExist(it.id) }

        // Counts truncate: 10 unstored videos give 5 new and 7 premium; a single unstored video
        // gives 0 and 0, so it is never flagged.
        val newCount = (unstoredVideos.size * CHANCE_NEW).toInt()
        val premiumCount = (unstoredVideos.size * CHANCE_PREMIUM).toInt()

        // Each pass works on its own copy of the list and removes each pick, so no video is picked
        // twice within a pass. The two passes are independent, so a video can be both new and
        // premium.
        unstoredVideos.toMutableList().run {
            repeat (newCount) {
                random().apply { isNew = true }.also { remove(it) }
            }
        }

        unstoredVideos.toMutableList().run {
            repeat (premiumCount) {
                random().apply { isPremium = true }.also { remove(it) }
            }
        }

        // Rows store the flags just chosen, including false for videos not picked, so later
        // fetches read the same marks.
        unstoredVideos.forEach {
            val entity = VideoHistoryModel(
                videoId = it.id,
                isPremiumVideo = it.isPremium,
                isNewVideo = it.isNew
            )

            videosDao.insert(entity)
        }
    }

    companion object {
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val PREMIUM_SCREEN_INTERVAL: Long = 60 * 60 * 1000

        private const val PREMIUM_SCREEN_LAST_TIME_PREFS = "premium_screen_last_time"
        private const val GIFT_TAKEN_PREFS = "gift_taken"

        /**
         * Gift delay bounds in milliseconds, 10 s and 30 s, used by loadGift.
         */
        private const val GIFT_MIN_TIMEOUT = 10000
        private const val GIFT_MAX_TIMEOUT = 30000

        /**
         * Every third selection triggers an interstitial.
         */
        private const val INTER_INTERVAL = 3

        /**
         * Fractions of unstored videos flagged new and premium on each fetch, truncated by
         * insertNewVideos.
         */
        private const val CHANCE_NEW = 0.5f
        private const val CHANCE_PREMIUM = 0.7f

        /**
         * Values of the remote video_type key; only dummy changes behaviour, and any other value
         * loads real media.
         */
        private const val VIDEO_TYPE_DUMMY = "dummy"
        private const val VIDEO_TYPE_REAL = "real"
        private const val VIDEO_TYPE_KEY = "video_type"

        /**
         * Android Q (API 29) and later request only read access; earlier versions request read and
         * write.
         */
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

        /**
         * Fragment result keys; OnFragmentResult matches on them, and requestKeyState tags the one
         * pending.
         */
        private const val REQUEST_KEY_GIFT = "gift"
        private const val REQUEST_KEY_PERMISSIONS = "permissions"
        private const val REQUEST_KEY_PREMIUM = "premium_screen"

        /**
         * Remote key choosing the paywall mode; an empty value is treated as full.
         */
        private const val START_APP_KEY = "start_app"
        private const val START_APP_MODE_FULL = "full"
        private const val START_APP_MODE_LITE = "lite"
        private const val START_APP_MODE_PAYWALL_OFF = "paywall_off"
    }
}
