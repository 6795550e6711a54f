package com.xb.topnews.net.bean;

/**
 * The answer of a request whose success carries no data.
 */
public class EmptyResult {
}
