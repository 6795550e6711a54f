/*
 * The payload NewsApi.getCommentDetail parses: the comment plus its liking users.
 */
package com.xb.topnews.net.bean;

import lombok.Data;

/**
 * A comment with the users who liked it.
 */
@Data
public class CommentDetail {
    private Comment comment;
    private User[] likeUsers;
}
