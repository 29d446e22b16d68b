/*
 * Shows a Google Mobile Ads native ad in an inflated layout whose root is the SDK's ad view.
 * setupAd registers each child as an asset view and fills in text, media and icon, hiding the ones
 * the ad lacks. It then hands the ad to the root. isButtonVisible takes effect whether it is set
 * before or after setupAd.
 */
package com.video.editor.vimix.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.gms.ads.nativead.NativeAd
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.ViewNativeAdBinding
import com.video.editor.vimix.extensions.setTextOrGone

class NativeAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr, R.style.Theme_VideoMaker_NativeAdViewStyle) {
    /**
     * The layout is inflated straight into this LinearLayout, and binding.root is the ad
     * container.
     */
    private val binding = ViewNativeAdBinding.inflate(LayoutInflater.from(context), this, true)

    var isButtonVisible: Boolean = true
        set(value) {
            field = value
            binding.adCallToAction.visibility = if (field) View.VISIBLE else View.GONE
        }

    /**
     * The asset views are registered first, and setNativeAd further down then binds the ad to
     * them.
     */
    fun setupAd(nativeAd: NativeAd) {
        binding.root.setMediaView(binding.adMedia)
        binding.root.setHeadlineView(binding.adHeadline)
        binding.root.setBodyView(binding.adBody)
        binding.root.setCallToActionView(binding.adCallToAction)
        binding.root.setIconView(binding.adAppIcon)

        if (nativeAd.mediaContent != null) {
            binding.root.mediaView?.isVisible = true
            binding.root.mediaView?.setMediaContent(nativeAd.mediaContent!!)
        } else {
            binding.root.mediaView?.isVisible = false
        }
        binding.adBody.setTextOrGone(nativeAd.body)
        binding.adCallToAction.setTextOrGone(nativeAd.callToAction)
        binding.adHeadline.setTextOrGone(nativeAd.headline)

        binding.root.setNativeAd(nativeAd)
        binding.adAppIcon.isGone = nativeAd.icon == null
        nativeAd.icon?.drawable?.let {
            binding.adAppIcon.setImageDrawable(it)
        }

        // Applied last so the flag overrides whatever visibility the call-to-action text step
        // left.
        binding.adCallToAction.visibility = if (!isButtonVisible) View.GONE else View.VISIBLE
    }
}
