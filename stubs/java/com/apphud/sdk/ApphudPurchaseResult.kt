// Stand-in for Apphud's purchase result and error types (not served here): what a purchase
// flow hands back to its caller.
package com.apphud.sdk

import com.android.billingclient.api.Purchase

class ApphudPurchaseResult(
    val purchase: Purchase?,
    val error: ApphudError?
)

class ApphudError(
    val message: String,
    val errorCode: Int? = null
)
