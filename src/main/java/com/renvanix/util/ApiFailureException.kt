package com.renvanix.util

/**
 * Exception that pairs an integer code with its message text.
 */
class ApiFailureException(val code: Int, message: String) : Exception(message)
