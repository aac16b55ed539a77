/*
 * Serves a fixed, alphabetical list of state names to the wheel picker by position, and maps a
 * name back to its position.
 */
package com.renvanix.ui.location.adapter

import com.renvanix.ui.global.OSWheelPicker

/**
 * The US states for the location wheel, by full name: the same form the geocoder gives as an
 * address's admin area, so a state found by location matches a wheel value.
 */
class StatesPickerAdapter : OSWheelPicker.Adapter {

    override fun getCount(): Int = states.size

    override fun getValue(position: Int): String = states[position]

    /**
     * Case-insensitive, so "texas" finds position 43. A name not in the list, or an abbreviation
     * such as "TX", gives -1.
     */
    override fun getPosition(value: String): Int = states.indexOfFirst { it.equals(value, ignoreCase = true) }

    companion object {
        /**
         * 51 entries: the fifty states plus District of Columbia. The list is shared by every
         * adapter instance, and a wheel position is an index into it.
         */
        private val states = listOf(
                "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut",
                "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
                "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland",
                "Massachusetts", "Michigan", "Minnesota", "Mississippi", "Missouri", "Montana",
                "Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
                "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
                "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah",
                "Vermont", "Virginia", "Washington", "West Virginia", "Wisconsin", "Wyoming"
        )
    }
}
