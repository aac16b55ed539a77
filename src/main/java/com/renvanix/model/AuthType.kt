/*
 * Lists the five sign-in methods as lowercase enum constants.
 */
package com.renvanix.model

enum class AuthType {
    facebook,
    twitter,
    cognito,
    apple,
    email
}
