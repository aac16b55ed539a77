/*
 * Lists three betting states; None is a real enum constant, separate from Kotlin null.
 */
package com.renvanix.model

enum class BettingStatus {
  Active,
  Closed,
  None
}
