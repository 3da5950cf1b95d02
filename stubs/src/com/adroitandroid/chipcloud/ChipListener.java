// Stand-in for com.adroitandroid.chipcloud.ChipListener (ChipCloud library, not served): told when a chip of a
// ChipCloud is selected or deselected, by its index.
package com.adroitandroid.chipcloud;

public interface ChipListener {

    void chipSelected(int index);

    void chipDeselected(int index);
}
