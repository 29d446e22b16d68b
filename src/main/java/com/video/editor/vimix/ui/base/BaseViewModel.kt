/*
 * Gives feature view models one state flow and one event flow. setEvent emits on viewModelScope,
 * and the collector started in init passes each event to handleEvent. Handlers change state
 * through setState, and the UI reads the result from uiState.
 */
package com.video.editor.vimix.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

abstract class BaseViewModel<Event: UiEvent, State: UiState> : ViewModel() {

    /**
     * createInitialState runs while the base constructor builds _uiState, before subclass
     * properties are set, so it must not read them.
     */
    private val initialState: State by lazy { createInitialState() }
    private val _uiState: MutableStateFlow<State> = MutableStateFlow(initialState)
    val uiState: StateFlow<State> = _uiState.asStateFlow()

    /**
     * There is no replay or buffer, so emit suspends until the collector from init has taken the
     * event.
     */
    private val _uiEvent: MutableSharedFlow<Event> = MutableSharedFlow()
    val uiEvent: SharedFlow<Event> = _uiEvent.asSharedFlow()

    init {
        subscribeEvents()
    }

    private fun subscribeEvents() {
        uiEvent.onEach {
            handleEvent(it)
        }.launchIn(viewModelScope)
    }

    abstract fun createInitialState(): State

    abstract fun handleEvent(event: Event)

    fun setEvent(event: Event) {
        viewModelScope.launch { _uiEvent.emit(event) }
    }

    /**
     * reduce gets the current state, and its result replaces the whole state. update retries when
     * another thread set the state meanwhile, so no update is lost.
     */
    fun setState(reduce: State.() -> State) {
        _uiState.update { it.reduce() }
    }

}
