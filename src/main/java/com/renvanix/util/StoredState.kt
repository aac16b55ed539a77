/*
 * Marker type for objects that StateMgr.save serializes and caches.
 */
package com.renvanix.util

interface StoredState
{

}
