package com.renvanix.api.response

import com.renvanix.application.OnsideSports
import com.renvanix.util.Util
import timber.log.Timber

data class ResponseError(val error: ServerError? = null) {

    /**
     * End User Readable version
     */
    val message: String?
        get() {

            //attempt to find a string resource to represent the error
            if (!error?.messageKey.isNullOrBlank()) {

                try {

                    // getIdentifier returns 0 when no string resource matches the key; any
                    // exception here falls through to the raw message.
                    val resId = OnsideSports.getInstance().resources.getIdentifier(error?.messageKey, "string", "com.renvanix")

                    val string = Util.string(resId)

                    // A blank resource string is treated like a missing one.
                    if (!string.isBlank()) {
                        return string
                    }
                }
                catch (t: Throwable) {

                    Timber.e("no string resource found for key: ${error?.messageKey}")

                    //we didn't find a string, so let's just move on!
                }
            }

            error?.message?.let { message ->

                val trimmedString = message.trim('[', ']', ' ')

                // Bracket and space trimming can leave nothing; a literal "null" message also
                // yields null instead of showing that text.
                return if (trimmedString.isBlank() || message == "null") null else trimmedString
            }

            return null
        }

    /**
     * Used by developers to help debug network issues
     */
    val internal: Any?
        get() {
            // This is passed through unformatted and is not meant for display.
            return error?.internal
        }
}
