/*
 * Record categories; unknown is the default type for a Record built without one.
 */
package com.renvanix.model

enum class RecordKey {
    home,
    away,
    l10,
    l6,
    l5,
    ou_full,
    ats_full,
    straight_up,
    unknown
}
