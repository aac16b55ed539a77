/*
 * Marker interface with no members, which extends Serializable.
 */
package com.renvanix.ui

import java.io.Serializable

interface Commentable : Serializable
