/*
 * Provides two coroutine contexts, one on the IO dispatcher and one on Main, that share a single
 * exception handler. A root coroutine started in either context that fails with an uncaught
 * exception hands it to this handler, which logs it as a warning through Timber.
 */
package com.renvanix.api

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

import timber.log.Timber

object ApiScope {
    private const val tag = "ApiScope"
    private val ApiExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            Timber.w(exception, "LoggingExceptionHandler caught exception")
        }
    }

    val io : CoroutineContext = Dispatchers.IO + ApiExceptionHandler
    val main : CoroutineContext = Dispatchers.Main + ApiExceptionHandler
}
