/*
 * Lists the targets a share action can go to, including saving locally.
 */
package com.renvanix.global

enum class Share {
    Facebook,
    Twitter,
    SaveLocal
}
