/*
 * Holds three nullable fields: suggest and required flags plus an optional message.
 */
package com.renvanix.api.response

data class AppVersionResponse(
        val suggest: Boolean?,
        val required: Boolean?,
        val message: String?)
