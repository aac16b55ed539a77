/*
 * Holds server error details, with every field optional and defaulting to null.
 */
package com.renvanix.api.response

data class ServerError(val internal: Any? = null,
                       val message: String? = null,
                       val messageKey: String? = null)
