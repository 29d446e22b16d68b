/*
 * One store item, with its type, price, period and trial days as strings.
 */
package com.video.editor.vimix.data.model

data class SkuModel(
    val sku: String,
    val isVisible: Boolean,
    val type: String,
    val trialDays: String,
    val period: String,
    val price: String
)
