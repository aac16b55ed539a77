/*
 * Stores tags as three parallel lists that addTag extends together, so index i gives one tag's id,
 * start and length.
 */
package com.renvanix.util

class PostTags {
    var ids: MutableList<Long> = arrayListOf()
    var starts: MutableList<Int> = arrayListOf()
    var lengths: MutableList<Int> = arrayListOf()

    fun addTag(id: Long, start: Int, length: Int) {
        ids.add(id)
        starts.add(start)
        lengths.add(length)
    }

    fun hasTags(): Boolean {
        return ids.isNotEmpty()
    }
}
