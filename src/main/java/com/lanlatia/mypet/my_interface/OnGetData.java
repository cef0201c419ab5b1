/*
 * Callback that delivers the comment list once loading is complete.
 */
package com.lanlatia.mypet.my_interface;

import com.lanlatia.mypet.model.comment.Comment;

import java.util.List;

public interface OnGetData {
    void onGetDataComplete(List<Comment> arrComment);
}
