/*
 * Declares a user-creation response type that carries no fields.
 */
package com.renvanix.api.response

class UserCreateResponse
