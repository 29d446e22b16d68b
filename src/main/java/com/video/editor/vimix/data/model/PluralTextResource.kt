/*
 * Text whose wording a plurals resource picks by quantity.
 */
package com.video.editor.vimix.data.model

import androidx.annotation.PluralsRes

data class PluralTextResource(@PluralsRes val pluralId: Int, val quantity: Int) : TextResource()
