/*
 * Callback that carries the language string the user picked.
 */
package com.lanlatia.mypet.my_interface;

public interface OnClickLanguage {
    void onClickLanguage(String language);
}
