/*
 * Declares an empty singleton object with no members.
 */
package com.renvanix.util

object LeagueMgr
