/*
 * Holds a single flag saying whether a request succeeded.
 */
package com.renvanix.api.response

class SuccessResponse(val success: Boolean)
