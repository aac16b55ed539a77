/*
 * Callback that reports whether an operation finished successfully.
 */
package com.renvanix.util

interface CompleteListener {
    fun complete(success: Boolean)
}
