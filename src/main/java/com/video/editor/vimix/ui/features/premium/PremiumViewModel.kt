/*
 * Drives a premium purchase screen: it loads product details and prices from the billing manager
 * using plan values kept in remote config, starts purchases, and publishes the outcome as a result
 * keyed by requestKey. Events come in through handleEvent, and every change reaches the UI as a
 * copy of the State built by createInitialState. skuList is filled by fetchSubs and later read by
 * launchBilling, so a purchase can only match a product after a query has finished. When
 * showAdsOnClose is set, a failed or cancelled result waits until a ready interstitial has been
 * shown and closed.
 */
package com.video.editor.vimix.ui.features.premium

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.model.SkuModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.EventLogger
import com.video.editor.vimix.utils.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class PremiumViewModel(
    private val premiumManager: PremiumManager,
    private val remoteConfig: FirebaseRemoteConfig,
    private val adsManager: AdsManager,
    private val showAdsOnClose: Boolean,
    private val requestKey: String,
    private val logger: EventLogger
) :
    BaseViewModel<PremiumContract.Event, PremiumContract.State>() {

    companion object {
        private const val EVENT_CLICK_BUY = "CLICK_BUY"
        private const val EVENT_BUY_SUCCESS = "BUY_SUCCESS"
    }

    /**
     * Product details from the last query; it stays empty until querySkuDetails returns, so an
     * earlier Continue finds no match and ends with setResult(false).
     */
    private var skuList = emptyList<SkuDetails>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // fetchSubs runs again on every true emission, so the products are queried again each
            // time billing becomes available.
            premiumManager.isBillingAvailable.collect { success ->
                if (success) {
                    fetchSubs()
                }
            }
        }
    }

    override fun createInitialState(): PremiumContract.State {
        return PremiumContract.State(
            setResultState = PremiumContract.SetResultState.Idle,
            subsState = PremiumContract.SubsState.Idle,
            showInterState = PremiumContract.ShowInterState.Idle
        )
    }

    override fun handleEvent(event: PremiumContract.Event) {
        when (event) {
            is PremiumContract.Event.Cancel -> {
                setResult(false)
            }

            is PremiumContract.Event.FetchSubs -> {
                fetchSubs()
            }

            is PremiumContract.Event.Continue -> {
                val defaultSkuId = ""
                val skuMain = remoteConfig.getString("SKU_MAIN")
                val skuAdditional = remoteConfig.getString("SKU_ADDITIONAL")
                // Only the two known keys map to remote values; any other key falls back to
                // defaultSkuId, and that id is both logged and passed to launchBilling.
                val skuId = when (event.sku) {
                    "SKU_MAIN" -> {
                        skuMain
                    }

                    "SKU_ADDITIONAL" -> {
                        skuAdditional
                    }

                    else -> {
                        defaultSkuId
                    }
                }
                logger.report(EVENT_CLICK_BUY, mapOf("type" to skuId))
                launchBilling(skuId)
            }
        }

    }

    /**
     * Runs callback either straight away or after a ready interstitial has closed; the ad itself
     * is shown by whoever observes ShowInterState.
     */
    private fun showInter(callback: () -> Unit) {
        val interState = adsManager.interState.value
        if (interState is AdsManager.InterState.Ready) {
            // Wait until the interstitial is closed, then run the callback and stop collecting
            viewModelScope.launch {
                adsManager.interState.collect { inter ->
                    when (inter) {
                        is AdsManager.InterState.Closed -> {
                            setState {
                                copy(
                                    showInterState = PremiumContract.ShowInterState.Idle,
                                )
                            }
                            callback.invoke()
                            this.cancel()
                        }

                        else -> {

                        }
                    }

                }
            }
            // The ad object goes into the state so the screen can display it, while the collector
            // started above waits for Closed.
            setState {
                copy(
                    showInterState = PremiumContract.ShowInterState.ShowInter(
                        interState.interstitialAd
                    )
                )
            }
        } else {
            // With no ready ad the callback runs synchronously, so the result is set with no
            // delay.
            callback.invoke()
        }
    }

    /**
     * Only a result with success false and showAdsOnClose true goes through showInter; a success
     * result is published at once.
     */
    fun setResult(success: Boolean) {
        if (showAdsOnClose && !success) {
            showInter {
                setState {
                    copy(
                        setResultState = PremiumContract.SetResultState.SetResult(
                            requestKey,
                            bundleOf(
                                "success" to success
                            )
                        )
                    )
                }
            }
        } else {
            setState {
                copy(
                    setResultState = PremiumContract.SetResultState.SetResult(
                        requestKey,
                        bundleOf(
                            "success" to success
                        )
                    )
                )
            }
        }
    }

    private fun launchBilling(sku: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // The remote value is <productId>_<periodDays>_<trialDays>: products match on the id.
            val skuDetails = skuList.find {
                // For "premium_30_3" the split gives "premium", which is compared with each
                // product id.
                it.sku == sku.split("_")[0]
            }

            if (skuDetails == null) {
                setResult(false)
            } else {
                // A purchase reported earlier must not count for this one.
                premiumManager.hasNewPurchase.value = false
                premiumManager.launchBilling(skuDetails)

                // This collection runs until viewModelScope is cancelled, so each true emission
                // logs BUY_SUCCESS and sets the success result again.
                premiumManager.hasNewPurchase.collect { success ->
                    if (success) {
                        logger.report(EVENT_BUY_SUCCESS, mapOf("type" to sku))
                        setResult(true)
                    }
                }
            }
        }
    }

    /** "trial" when the value names trial days, else "period" when it names a period, else "once". */
    private fun planType(skuSplit: List<String>): String = when {
        // "premium_30_3" has "3" at index 2, giving "trial"; "premium_30" has no index 2, so "0"
        // is used, and "30" at index 1 gives "period"; "NONE" gives "once".
        skuSplit.getOrElse(2) { "0" } != "0" -> "trial"
        skuSplit.getOrElse(1) { "0" } != "0" -> "period"
        else -> "once"
    }

    fun fetchSubs(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // Any exception thrown while reading config or querying products turns into the Error
            // state below, whose retry event runs this method again.
            runCatching {
                setState {
                    copy(
                        subsState = PremiumContract.SubsState.Loading
                    )
                }
                val skuMain: String =
                    remoteConfig.getString("SKU_MAIN")
                val skuAdditional: String =
                    remoteConfig.getString("SKU_ADDITIONAL")

                // split always returns at least one element, so index 0 exists in the price
                // lookups even when a value has no underscores.
                val skuMainSplit = skuMain.split("_")
                val skuAdditionalSplit = skuAdditional.split("_")

                skuList = premiumManager.querySkuDetails()

                val skuModelMain = SkuModel(
                    sku = skuMain,
                    isVisible = skuMain != "NONE",
                    type = planType(skuMainSplit),
                    trialDays = if (skuMainSplit.size > 2) skuMainSplit[2] else "0",
                    period = if (skuMainSplit.size > 1) skuMainSplit[1] else "0",
                    price = skuList.find { it.sku == skuMainSplit[0] }?.price ?: "0$"
                )
                val skuModelAdditional = SkuModel(
                    sku = skuAdditional,
                    isVisible = skuAdditional != "NONE",
                    type = planType(skuAdditionalSplit),
                    trialDays = if (skuAdditionalSplit.size > 2) skuAdditionalSplit[2] else "0",
                    period = if (skuAdditionalSplit.size > 1) skuAdditionalSplit[1] else "0",
                    price = skuList.find { it.sku == skuAdditionalSplit[0] }?.price ?: "0$"
                )
                // The order matters: first is the additional sku, second the main sku.
                return@runCatching Pair(skuModelAdditional, skuModelMain)
            }.onSuccess {
                // The pair is unpacked by position, with second as the main plan and first as the
                // additional one, so the two must stay in step with the return above.
                setState {
                    copy(
                        subsState = PremiumContract.SubsState.Success(
                            skuMain = it.second,
                            skuAdditional = it.first
                        )
                    )
                }
            }.onFailure {
                setState {
                    copy(
                        subsState = PremiumContract.SubsState.Error(
                            message = TextResource.fromText(it.toString()),
                            retryEvent = PremiumContract.Event.FetchSubs
                        )
                    )
                }
            }

        }
    }
}
