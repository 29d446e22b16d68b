/*
 * Marker type bounding the state parameter of BaseViewModel; it declares no members.
 */
package com.video.editor.vimix.ui.base

interface UiState{
}
