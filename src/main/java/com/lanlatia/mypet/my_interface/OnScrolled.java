/*
 * Callback with no arguments, invoked when a scroll event occurs.
 */
package com.lanlatia.mypet.my_interface;

public interface OnScrolled {
    void onScrolled();
}
