/*
 * Enumerates three plain constants, Left, Middle and Right, with no behaviour.
 */
package com.renvanix.ui.picks

enum class ButtonType { Left, Middle, Right }
