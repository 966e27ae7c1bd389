// Stand-in for com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
// (CrystalRangeSeekbar library, not served here).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    /** The selected range while a thumb moves. */
    void valueChanged(Number minValue, Number maxValue);
}
