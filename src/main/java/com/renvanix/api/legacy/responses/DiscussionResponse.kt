/*
 * Wraps one Discussion from a legacy response, null when none is present.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Discussion

data class DiscussionResponse(val discussion: Discussion? = null)
