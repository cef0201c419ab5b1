/*
 * Callback that passes the reply picked for a second-level reply.
 */
package com.lanlatia.mypet.my_interface;

import com.lanlatia.mypet.model.comment.Comment;

public interface OnClickReplyOfReplyComment {
    void onClickReplyLV2(Comment comment);
}
