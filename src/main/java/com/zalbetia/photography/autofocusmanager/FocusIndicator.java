/*
 * Declares the focus-ring callbacks: clear, start, success and failure.
 */
package com.zalbetia.photography.autofocusmanager;

public interface FocusIndicator {

    void clear();

    public void showStart();

    public void showSuccess(boolean timeout);

    public void showFail(boolean timeout);
}
