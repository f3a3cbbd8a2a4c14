/*
 * Callback that RulerView invokes at the start of every touch event it handles.
 */
package com.zalbetia.smartruler.rulerview;

/**
 * Told about every touch on the ruler view.
 */
public interface OnRulerTouchListener {
    void onRulerTouched();
}
