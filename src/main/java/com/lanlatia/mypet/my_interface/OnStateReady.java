/*
 * Callback with no arguments that signals a ready state.
 */
package com.lanlatia.mypet.my_interface;

public interface OnStateReady {
    void onReady();
}
