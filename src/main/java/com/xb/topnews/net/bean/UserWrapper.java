/*
 * Pairs an array of users with a page token string; Lombok supplies accessors, equals and
 * toString.
 */
package com.xb.topnews.net.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class UserWrapper {
    @Getter @Setter
    private String pageToken;

    @Getter @Setter
    private User[] users;

}
