/*
 * Callback that delivers a list of comments once they are loaded.
 */
package com.lanlatia.mypet.my_interface;

import com.lanlatia.mypet.model.comment.Comment;

import java.util.List;

public interface OnGetComment {
    void OnComplete(List<Comment> arrComment);
}
