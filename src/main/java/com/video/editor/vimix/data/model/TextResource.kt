/*
 * Wraps text as a literal, a string resource or a plural. The companion builds each kind, and
 * asString resolves any of them.
 */
package com.video.editor.vimix.data.model

import android.content.res.Resources
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

sealed class TextResource {
    companion object {
        fun fromText(text: String): TextResource = SimpleTextResource(text)
        fun fromStringId(@StringRes id: Int): TextResource = IdTextResource(id)
        fun fromPlural(@PluralsRes id: Int, pluralValue: Int): TextResource = PluralTextResource(id, pluralValue)
    }
}

fun TextResource.asString(resources: Resources): String {
    // The sealed hierarchy lets this when cover every case without an else branch.
    return when (this) {
        is SimpleTextResource -> text
        is IdTextResource -> resources.getString(id)
        is PluralTextResource -> resources.getQuantityString(pluralId, quantity)
    }
}
