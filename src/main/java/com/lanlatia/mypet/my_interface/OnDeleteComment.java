/*
 * Callback with no arguments, invoked for a comment deletion event.
 */
package com.lanlatia.mypet.my_interface;

public interface OnDeleteComment {
    void onDeleteComment();
}
