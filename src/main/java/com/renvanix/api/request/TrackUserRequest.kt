/*
 * Carries one user id as a request that implements JsonBodyRequest.
 */
package com.renvanix.api.request

class TrackUserRequest(val userId: Long): JsonBodyRequest
