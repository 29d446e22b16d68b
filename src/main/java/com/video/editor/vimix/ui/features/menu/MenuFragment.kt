/*
 * Shows the menu screen with a premium upsell, store rating, contact mail, privacy policy and
 * terms. Premium state decides the setup when the view is created: premium users get the
 * disable-ads label hidden, while others get an interstitial preloaded through adsManager.
 * onBackPressed later reads that preload from interState and shows the ad only if it reached
 * Ready.
 */
package com.video.editor.vimix.ui.features.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.FragmentMenuBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.PremiumManager
import org.koin.android.ext.android.inject

class MenuFragment: BaseFragment(R.layout.fragment_menu) {

    /**
     * BIND binds to the view already inflated from the layout given to BaseFragment, rather than
     * inflating a new one.
     */
    private val binding by viewBinding<FragmentMenuBinding>(CreateMethod.BIND)

    private val premiumManager by inject<PremiumManager>()
    private val adsManager by inject<AdsManager>()

    /**
     * Supplies BaseFragment with the toolbar from the included toolbar layout.
     */
    override val toolbar: Toolbar
        get() = binding.toolbar.toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        if (premiumManager.hasPremium) {
            binding.labelDisableAds.isVisible = false
        } else {
            adsManager.loadInter()
        }
    }


    private fun setupListeners() {
        // Premium users get no listener, so the button does nothing; others open the premium
        // screen with default arguments (empty requestKey, no ads on close).
        if (premiumManager.hasPremium.not()) {
            binding.btnPremium.setOnClickListener {
                findNavController().safeNavigate(MenuFragmentDirections.actionMenuFragmentToPremiumFragment())
            }
        }

        binding.btnRateUs.setOnClickListener {
            val uri = Uri.parse("market://details?id=com.video.editor.vimix")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY drops the store screen once the user leaves it; NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as its own task instead of inside this one.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.video.editor.vimix")))
            }
        }

        binding.btnContactUs.setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            sendIntent.data = Uri.parse("mailto:")
            sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            // resolveActivity is null when no app handles mailto:, and the tap is then ignored
            // instead of throwing.
            if (sendIntent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(sendIntent)
            }
        }

        binding.btnPrivacyPolicy.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/privacy.html")))
        }

        binding.btnTerms.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/terms.html")))
        }
    }

    override fun onBackPressed() {
        if (premiumManager.hasPremium.not()) {
            // A snapshot of the state: if the ad is still loading or failed, nothing is shown.
            val interState = adsManager.interState.value

            if (interState is AdsManager.InterState.Ready) {
                interState.interstitialAd.show(requireActivity())
            }
        }

        // Back navigation runs in every case, right after the ad is asked to show.
        super.onBackPressed()
    }
}
