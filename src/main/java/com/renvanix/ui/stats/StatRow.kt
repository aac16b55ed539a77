/*
 * A marker interface with no members, which gives implementers the updateRow extension.
 */
package com.renvanix.ui.stats

interface StatRow
