package com.renvanix.ui.global

/**
 * The listener interface for receiving value change events.
 */
interface OnValueChangeListener {
    /**
     * Called when the wheel's value changes.
     *
     * @param picker  The OSWheelPicker
     * @param oldVal  The old value of the wheel
     * @param newVal  The new value of the wheel
     */
    fun onValueChange(picker: OSWheelPicker, oldVal: String, newVal: String)
}
