/*
 * Callback with no arguments for reporting a player error.
 */
package com.lanlatia.mypet.my_interface;

public interface OnErrorPlay {
    void onErrorPlayer();
}
