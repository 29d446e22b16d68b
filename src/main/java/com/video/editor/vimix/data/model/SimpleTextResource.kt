/*
 * Text kept as a literal string instead of a resource id.
 */
package com.video.editor.vimix.data.model

data class SimpleTextResource(val text: String) : TextResource()
