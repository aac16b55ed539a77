/*
 * Anything followable, identified by a type string plus numeric id.
 */
package com.renvanix.ui.global

import java.io.Serializable

interface Followable : Serializable {
	val followType: String
	val followId: Long
}
