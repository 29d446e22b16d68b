/*
 * Renders a home screen of video templates from one HomeViewModel state flow: a row of category
 * chips, a pager of full videos and a strip of preview thumbnails. User actions become Events
 * passed to viewModel.setEvent, and each State that comes back is drawn by handleState, one
 * sub-state after another. Two fields, checkedCategoryId and shownInterState, stop redrawing from
 * sending events back to the view model or from showing an ad again when a state is collected a
 * second time. onViewCreated has to build the adapters before the observer starts, because
 * handleState writes into them.
 */
package com.video.editor.vimix.ui.features.home

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.CategoryModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.home.HomeContract.CategoriesState
import com.video.editor.vimix.ui.features.home.HomeContract.Event
import com.video.editor.vimix.ui.features.home.HomeContract.GiftState
import com.video.editor.vimix.ui.features.home.HomeContract.PagerState
import com.video.editor.vimix.ui.features.home.HomeContract.PlayerState
import com.video.editor.vimix.ui.features.home.HomeContract.RequestKeyState
import com.video.editor.vimix.ui.features.home.HomeContract.ShowInterState
import com.video.editor.vimix.ui.features.home.HomeContract.State
import com.video.editor.vimix.ui.features.home.HomeContract.VideosState
import com.video.editor.vimix.utils.EventLogger
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Uses the fragment_home layout given to BaseFragment; the binding is attached to the view in
 * onViewCreated, not inflated here.
 */
class HomeFragment : BaseFragment(R.layout.fragment_home) {

    /**
     * The view model is supplied by Koin and is scoped to this fragment.
     */
    private val viewModel: HomeViewModel by viewModel()
    private val logger: EventLogger by inject()
    /**
     * These three lateinit fields are set in onViewCreated; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var previewsAdapter: VideoPreviewAdapter
    private lateinit var videosAdapter: VideosAdapter
    private lateinit var binding: FragmentHomeBinding

    /**
     * The category whose chip setupCategories checks. Checking it again while the chips are
     * rebuilt must not send SetCategory, or every state would fetch the videos again.
     */
    private var checkedCategoryId: Int? = null

    /**
     * The ad state last handled. A state collected again with the same ad must not show it twice.
     */
    private var shownInterState: ShowInterState = ShowInterState.Idle

    /**
     * Computed again on each read, so UseTemplate gets the grant state at the moment of the click.
     * It is true only when no permission in REQUIRES_PERMISSIONS is denied, and an empty list
     * gives true.
     */
    private val isPermissionsGranted
        get() = HomeViewModel.REQUIRES_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_DENIED
        }

    /**
     * premiumShowed lives in the companion object and so outlasts this fragment instance;
     * ShowPremiumScreen is sent once per process, even when the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!premiumShowed) {
            premiumShowed = true
            viewModel.setEvent(Event.ShowPremiumScreen)
        }
    }

    /**
     * The order matters: the binding comes first, setupUi creates the adapters that handleState
     * fills, and only then does setupObservers start collecting. LoadRewarded is sent each time a
     * view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentHomeBinding.bind(requireView())
        setupUi()
        setupAnimation()
        setupObservers()
        setupListeners()
        viewModel.setEvent(Event.LoadRewarded)
    }

    /**
     * CheckPremiumScreen is sent on every resume, including the first one after onCreate.
     */
    override fun onResume() {
        super.onResume()
        viewModel.setEvent(Event.CheckPremiumScreen)
    }

    /**
     * A tap on a preview sends SelectVideoNoCounter, while a page change in the pager logs and
     * sends SelectVideo. The page adapter uses childFragmentManager and the view lifecycle, so its
     * pages belong to this view.
     */
    private fun setupUi() {
        previewsAdapter = VideoPreviewAdapter(object : VideoPreviewAdapter.OnItemClickListener {
            override fun onItemClick(video: VideoModel) {
                viewModel.setEvent(Event.SelectVideoNoCounter(video))
            }
        })
        binding.videos.adapter = previewsAdapter
        videosAdapter = VideosAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        binding.pager.adapter = videosAdapter
        binding.btnUse.visibility = View.GONE
    }

    private fun setupAnimation() {
        // The animation JSON is read from the assets, and its images come from the folder set just
        // before it.
        binding.btnGift.imageAssetsFolder = "show_giftbox_animation/images/"
        binding.btnGift.setAnimation("show_giftbox_animation/data.json")
    }

    private fun setupListeners() {
        // Each chip has a generated view id and carries its category id in tag. A cleared
        // selection (NO_ID) is ignored, and so is the chip that was just checked again. For
        // example, with categories 1 and 2 and current category 2, setupCategories sets
        // checkedCategoryId to 2, and the chip tagged 2 is checked as it is added. The listener
        // then sees 2 == 2 and sends nothing.
        binding.categories.setOnCheckedChangeListener { group, checkedId ->
            val chip = group.findViewById<Chip>(checkedId)
            val categoryId = chip?.tag as Int?
            if (categoryId != null && checkedId != View.NO_ID && categoryId != checkedCategoryId) {
                viewModel.setEvent(Event.SetCategory(categoryId))
            }
        }

        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swipes and btnPrev/btnNext select a video. A page the state itself jumped to
                // shows the current video already, so it is not selected (and counted) again.
                if (videosAdapter.items[position] != viewModel.uiState.value.currentVideo) {

                    logger.report(EVENT_SHOW_TEMPLATE)
                    viewModel.setEvent(Event.SelectVideo(videosAdapter.items[position]))
                }
            }
        })

        // The view model receives the permission result taken at click time and decides what to do
        // with it.
        binding.btnUse.setOnClickListener {
            viewModel.setEvent(Event.UseTemplate(isPermissionsGranted))
            logger.report(EVENT_CLICK_TEMPLATE)

        }

        binding.btnGift.setOnClickListener {
            viewModel.setEvent(Event.GiftClick)
        }

        // The menu is opened here directly; it does not go through navigationState.
        binding.btnMenu.setOnClickListener {
            findNavController().safeNavigate(HomeFragmentDirections.actionHomeFragmentToMenuFragment())
        }

        // The arrows only move the pager, and the page callback above then selects the video.
        // handleState hides each arrow when PagerState says it cannot move that way.
        binding.btnPrev.setOnClickListener {
            binding.pager.setCurrentItem(binding.pager.currentItem - 1, true)
        }
        binding.btnNext.setOnClickListener {
            binding.pager.setCurrentItem(binding.pager.currentItem + 1, true)
        }
    }

    private fun setupObservers() {
        // uiState is a StateFlow (it has .value), so a new collector first receives the latest
        // state. After the view is recreated, that state is handled again. The fragment field
        // shownInterState survives this, which keeps an ad from being shown twice.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect { state ->
                handleState(state)
            }
        }

    }

    /**
     * The blocks run in a fixed order, and later ones can override views set by earlier ones. For
     * example, categories Success hides errorGroup, but a later videos Error shows it again. An
     * Idle sub-state leaves its views unchanged.
     */
    private fun handleState(state: State) {
        when (val categoriesState = state.categoriesState) {
            is CategoriesState.Success -> {
                binding.errorGroup.visibility = View.GONE
                setupCategories(categoriesState.categories, categoriesState.currentCategory)
            }

            is CategoriesState.Loading -> {
                binding.errorGroup.visibility = View.GONE
                binding.progress.visibility = View.VISIBLE
            }

            is CategoriesState.Error -> {
                binding.progress.visibility = View.GONE
                binding.errorGroup.visibility = View.VISIBLE
                binding.errorMessage.text = categoriesState.message.asString(resources)
                if (categoriesState.retryEvent != null) {
                    binding.btnRetry.visibility = View.VISIBLE
                    // The click listener is replaced on every Error state, so a click sends the
                    // retryEvent of the latest state.
                    binding.btnRetry.setOnClickListener {
                        viewModel.setEvent(categoriesState.retryEvent)
                    }
                } else {
                    binding.btnRetry.visibility = View.GONE
                }
            }

            is CategoriesState.Idle -> {}
        }

        when (val pagerState = state.pagerState) {
            is PagerState.Setup -> {
                binding.btnPrev.visibility = if (pagerState.canPrev) View.VISIBLE else View.GONE
                binding.btnNext.visibility = if (pagerState.canNext) View.VISIBLE else View.GONE
            }
            is PagerState.Idle -> {}
        }

        when (val videosState = state.videosState) {
            is VideosState.Success -> {
                binding.pager.visibility = View.VISIBLE
                binding.errorGroup.visibility = View.GONE
                binding.progress.visibility = View.GONE
                binding.btnUse.visibility = View.VISIBLE

                // Both adapters get the same list. contains and indexOf compare by equality; if
                // currentVideo is not in the list, the pager keeps its position. setCurrentItem
                // may fire onPageSelected, but the guard there sees the current video and sends
                // nothing.
                previewsAdapter.items = videosState.videos
                videosAdapter.items = videosState.videos
                if (state.currentVideo != null && videosState.videos.contains(state.currentVideo)) {
                    val current = videosState.videos.indexOf(state.currentVideo)
                    binding.pager.setCurrentItem(current, false)
                    previewsAdapter.checkedItemId = state.currentVideo.id
                    binding.videos.smoothScrollToPosition(current)
                }
            }
            is VideosState.Loading -> {
                // During loading the pager stays visible, but the Use button and the arrows are
                // hidden until Success or PagerState shows them again.
                binding.pager.visibility = View.VISIBLE
                binding.errorGroup.visibility = View.GONE
                binding.progress.visibility = View.VISIBLE
                binding.btnUse.visibility = View.GONE
                binding.btnPrev.visibility = View.GONE
                binding.btnNext.visibility = View.GONE
            }
            is VideosState.Error -> {
                binding.errorGroup.visibility = View.VISIBLE
                binding.pager.visibility = View.GONE
                binding.progress.visibility = View.GONE
                binding.btnPrev.visibility = View.GONE
                binding.btnNext.visibility = View.GONE
                binding.errorMessage.text = videosState.message.asString(resources)
                if (videosState.retryEvent != null) {
                    binding.btnRetry.visibility = View.VISIBLE
                    binding.btnRetry.setOnClickListener {
                        viewModel.setEvent(videosState.retryEvent)
                    }
                } else {
                    binding.btnRetry.visibility = View.GONE
                }
            }
            is VideosState.Idle -> {}
        }

        when (val navigationState = state.navigationState) {
            is NavigateState.Navigate -> {
                // The view model is told that the navigation was consumed before the navigation
                // happens, so that a later state that still holds this direction is not acted on
                // twice.
                viewModel.setEvent(Event.NavigationStateHandled)
                findNavController().safeNavigate(navigationState.direction)
            }
            is NavigateState.Idle -> {}
        }

        when (val requestKeyState = state.requestKeyState) {
            is RequestKeyState.Setup -> {
                // The listener is registered on the parent fragment manager for this key, and a
                // second registration for the same key replaces the first. It requires the
                // fragment to be attached, which is why isAdded is checked.
                if (isAdded) {
                    setFragmentResultListener(requestKeyState.requestKey) { requestKey, result ->
                        viewModel.setEvent(Event.OnFragmentResult(requestKey, result))
                    }
                }
            }
            is RequestKeyState.Idle -> {}
        }

        // Ads are compared by equality with the last state handled. If ShowInter(A) arrives twice,
        // A is shown once. An Idle state in between resets the field, so a later ShowInter(A) is
        // shown again.
        if (state.showInterState != shownInterState) {
            shownInterState = state.showInterState
            when (val showInterState = state.showInterState) {
                is ShowInterState.ShowInter -> showInterState.interstitialAd.show(requireActivity())
                is ShowInterState.ShowReward -> showInterState.rewardAd.show(
                    requireActivity(),
                    OnUserEarnedRewardListener { })
                is ShowInterState.ShowRewardInter -> showInterState.rewardInterstitialAd.show(
                    requireActivity(),
                    OnUserEarnedRewardListener { })
                is ShowInterState.Idle -> {}
            }
        }

        // Runs on every state, so the page at the pager's current position is paused or resumed
        // each time a state is collected.
        when (state.playerState) {
            is PlayerState.Pause -> {
                videosAdapter.pausePlayer(binding.pager.currentItem)
            }
            is PlayerState.Play -> {
                videosAdapter.resumePlayer(binding.pager.currentItem)
            }
            is PlayerState.Idle -> {}
        }

        when (state.giftState) {
            GiftState.None -> {
                binding.btnGift.visibility = View.GONE
            }
            // playAnimation is called again on each state collected while the gift box is shown.
            GiftState.ShowGiftBox -> {
                binding.btnGift.visibility = View.VISIBLE
                binding.btnGift.playAnimation()
            }
            GiftState.Idle -> {}
        }
        // Premium videos show the play icon on btnUse, other videos clear it, and a null
        // currentVideo leaves the icon unchanged.
        state.currentVideo?.let {
            if (it.isPremium) {
                binding.btnUse.setIconResource(R.drawable.movie_open_play_outline)
            } else {
                binding.btnUse.icon = null
            }
        }
    }

    /**
     * All chips are rebuilt on every Success state. checkedCategoryId is set before the chips are
     * added, so the chip checked while being added does not send SetCategory.
     */
    private fun setupCategories(categories: List<CategoryModel>, checkedId: Int) {
        checkedCategoryId = checkedId
        binding.categories.removeAllViews()
        for (model in categories) {
            val chip = Chip(requireContext())
            chip.tag = model.id
            chip.id = View.generateViewId()
            chip.layoutParams = ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            chip.text = model.category
            chip.isChecked = model.id == checkedId
            binding.categories.addView(chip)
        }
    }

    /**
     * premiumShowed is process-wide: it is reset only when the process is restarted, not when this
     * fragment is created again.
     */
    companion object {

        private const val EVENT_SHOW_TEMPLATE = "SHOW_TEMPLATE"

        private const val EVENT_CLICK_TEMPLATE = "click_create_template"

        private var premiumShowed = false
    }

}
