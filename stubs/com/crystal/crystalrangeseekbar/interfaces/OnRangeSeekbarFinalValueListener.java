// Stand-in for com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener
// (CrystalRangeSeekbar library, not served here).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {

    /** The selected range when a thumb is let go. */
    void finalValue(Number minValue, Number maxValue);
}
