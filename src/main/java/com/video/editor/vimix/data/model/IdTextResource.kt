/*
 * TextResource variant that holds only a numeric id, visible within this module.
 */
package com.video.editor.vimix.data.model

internal data class IdTextResource(val id: Int) : TextResource()
