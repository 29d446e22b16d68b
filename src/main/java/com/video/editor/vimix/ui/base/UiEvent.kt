/*
 * Marker type bounding the event parameter of BaseViewModel; it declares no members.
 */
package com.video.editor.vimix.ui.base

interface UiEvent{
}
