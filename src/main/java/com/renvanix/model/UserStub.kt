/*
 * A small user reference whose identity is its id alone: equality and hashing ignore every other
 * field.
 */
package com.renvanix.model

open class UserStub(
    val id: Long,
    val name: String,
    val picture: String? = null,
    val pickscores: Map<String, Pickscore> = emptyMap(),
    val currentLevel: Int = 1,
    val availableBankroll: Int = 0,
    val pendingBankroll: Int = 0
) {

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, a subclass instance never equals a plain UserStub
        // with the same id.
        if (javaClass != other?.javaClass) return false
        other as UserStub
        if (id != other.id) return false
        return true
    }
}
