// Stand-in for Apphud's SDK entry point (not served here): lists the products of a JSON file of
// Play Billing SkuDetails objects (system property apphud.products.file, else
// stubs/apphud-products.json under the working directory) and never takes a payment: every
// purchase ends unpaid, as if the user cancelled, and no subscription is ever active.
package com.apphud.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import java.io.File
import org.json.JSONArray

object Apphud {

    private const val TAG = "Apphud"
    private const val FILE_PROPERTY = "apphud.products.file"
    private const val DEFAULT_FILE = "stubs/apphud-products.json"

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var listener: ApphudListener? = null

    @Volatile
    private var products: List<SkuDetails>? = null

    fun setListener(listener: ApphudListener) {
        this.listener = listener
    }

    /**
     * Loads the product file on a background thread, then reports the list (empty if the file
     * could not be read) to the listener on the main thread.
     */
    fun start(context: Context, apiKey: String) {
        Thread({
            val loaded = runCatching { readProducts() }
                .onFailure { Log.w(TAG, "Cannot load products: $it") }
                .getOrDefault(emptyList())
            products = loaded
            mainHandler.post { listener?.apphudFetchSkuDetailsProducts(loaded) }
        }, "apphud-start").start()
    }

    /** The products loaded by [start], or null before they are loaded. */
    fun products(): List<SkuDetails>? = products

    /** No payment happens: [block] gets a result with no purchase, on the main thread. */
    fun purchase(activity: Activity, details: SkuDetails, block: ((ApphudPurchaseResult) -> Unit)?) {
        val error = ApphudError(
            "Purchase of ${details.sku} not completed",
            BillingClient.BillingResponseCode.USER_CANCELED
        )
        mainHandler.post { block?.invoke(ApphudPurchaseResult(purchase = null, error = error)) }
    }

    /** There is nothing to restore, since no purchase is ever made. */
    fun syncPurchases() {
    }

    fun hasActiveSubscription(): Boolean = false

    private fun readProducts(): List<SkuDetails> {
        val file = File(System.getProperty(FILE_PROPERTY) ?: DEFAULT_FILE)
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { SkuDetails(array.getJSONObject(it).toString()) }
    }
}
