package com.renvanix.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiScope
import kotlinx.coroutines.CoroutineScope

/**
 * Each read builds a new scope from viewModelScope's context, with ApiScope.io's elements
 * replacing any of the same key.
 */
val ViewModel.apiScope: CoroutineScope
    get() = CoroutineScope(viewModelScope.coroutineContext + ApiScope.io)
