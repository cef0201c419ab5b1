/*
 * Per-position callbacks for the share, rename, delete and detail actions.
 */
package com.lanlatia.mypet.my_interface;

public interface OnClickMenuItem {
    void onClickShare(int position);
    void onClickRename(int position);
    void onClickDelete(int position);
    void onClickDetail(int pos);
}
