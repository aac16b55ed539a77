/*
 * Login providers that a LoginRequest can name as its source.
 */
package com.renvanix.api.request

enum class LoginSource() {
    facebook,
    twitter,
    google,
    email,
    webapp
}
