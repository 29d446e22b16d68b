/*
 * Subscription entry whose description and period are resolved later as text.
 */
package com.video.editor.vimix.data.model

data class SubscriptionModel(
    val sku: String,
    val description: TextResource,
    val price: String,
    val period: TextResource,
    val isVisible: Boolean
)
