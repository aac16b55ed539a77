/*
 * Holds a single nullable alert string and no other fields.
 */
package com.renvanix.api.response

data class EdgeAlertResponse(
        val alert: String?)
