/*
 * Declares a singleton object with no members or behavior.
 */
package com.renvanix.util

object ServerNotificationMgr
