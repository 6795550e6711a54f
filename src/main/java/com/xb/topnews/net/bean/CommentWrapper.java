/*
 * Parsed by NewsApi.getComments, which takes pageToken back as its next request's page_token.
 */
package com.xb.topnews.net.bean;

import lombok.Data;

/**
 * One page of comments. An empty pageToken means there is no further page.
 */
@Data
public class CommentWrapper {
    private String pageToken;
    private Comment[] comments;
    private Comment[] hotComments;
}
