/*
 * Click and long-click callbacks by list position, plus the view.
 */
package com.lanlatia.mypet.my_interface;

import android.view.View;

public interface OnClickItem {
    void onClickItem(int position);
    void onLongClickItem(int position, View v);
}
