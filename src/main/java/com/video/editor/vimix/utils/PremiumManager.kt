/*
 * Tracks premium access through the Apphud SDK: it fetches products, launches purchases from a
 * held Activity and stores the outcome in flows and a preference flag. init must run before
 * launchBilling, because launchBilling reads the lateinit activity. Purchase callbacks finish on
 * an IO scope that cancelJobs clears without closing it.
 */
package com.video.editor.vimix.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.android.billingclient.api.SkuDetails
import com.apphud.sdk.Apphud
import com.apphud.sdk.ApphudListener
import com.video.editor.vimix.data.boolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class PremiumManager(sharedPreferences: SharedPreferences, private val context: Context) {

    companion object {
        private const val KEY_HAS_PREMIUM = "has_premium"
    }

    private lateinit var activity: Activity

    val isBillingAvailable = MutableStateFlow(false)
    val hasNewPurchase = MutableStateFlow(false)

    /**
     * Read and written through the preferences delegate under has_premium, false by default.
     */
    var hasPremium by sharedPreferences.boolean(KEY_HAS_PREMIUM, false)

    fun init(activity: Activity) {
        this.activity = activity
        isBillingAvailable.value = true
    }

    /**
     * Returns the products Apphud already holds when that list is non-empty. Otherwise it suspends
     * until the listener receives the fetched details.
     */
    suspend fun querySkuDetails(): List<SkuDetails> {

        var skuDetailsList = Apphud.products()

        if (!skuDetailsList.isNullOrEmpty()) {
            return skuDetailsList
        }

        // The listener is set before start, so the fetched details reach this continuation.
        return suspendCoroutine { continuation ->
            Apphud.setListener(object :ApphudListener {

                override fun apphudFetchSkuDetailsProducts(details: List<SkuDetails>) {
                    continuation.resume(details)
                }
            })

            Apphud.start(context,"YOUR_APPHUD_API_KEY" )
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO + Job())

    // Only the running jobs end: the single instance keeps its scope for later purchases.
    fun cancelJobs(){
        scope.coroutineContext.cancelChildren()
    }

    fun launchBilling(product: SkuDetails) {

       // The callback runs on the SDK's side, so the syncing and flag updates are moved onto the
       // IO scope.
       Apphud.purchase(activity, product){ callback ->

           scope.launch {
               // Sync runs before the flags change, and hasNewPurchase is true only when the
               // callback carries a purchase.
               Apphud.syncPurchases()
               hasNewPurchase.value = callback.purchase != null
               hasPremium = Apphud.hasActiveSubscription()
           }
       }
    }
}
