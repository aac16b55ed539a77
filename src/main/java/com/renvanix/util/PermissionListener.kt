/*
 * Callback reporting whether a permission check ended in a grant.
 */
package com.renvanix.util

interface PermissionListener {
    fun onPermissionChecked(granted: Boolean)
}
