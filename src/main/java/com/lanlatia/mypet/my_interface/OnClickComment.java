/*
 * Callback that passes on the comment a user chose to answer.
 */
package com.lanlatia.mypet.my_interface;

import com.lanlatia.mypet.model.comment.Comment;

public interface OnClickComment {
    void onReplyComment(Comment comment);
}
