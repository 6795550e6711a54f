/*
 * The payload CommentApi.loginWithFacebook parses: a loginToken and its User.
 */
package com.xb.topnews.net.bean;

import lombok.Data;

@Data
public class LoginResult {
    private String loginToken;
    private User user;
}
