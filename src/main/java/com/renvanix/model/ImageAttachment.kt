package com.renvanix.model

import java.io.Serializable

/**
 * An image attached to a comment, as sent with the comment; the app reads none of its fields.
 */
class ImageAttachment : Serializable
