// Stand-in for Apphud's ApphudListener (not served here): told when the product list is loaded.
package com.apphud.sdk

import com.android.billingclient.api.SkuDetails

interface ApphudListener {
    fun apphudFetchSkuDetailsProducts(details: List<SkuDetails>)
}
