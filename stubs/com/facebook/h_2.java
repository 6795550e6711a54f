/*
 * Stand-in for the Facebook SDK's FacebookCallback (not served): a(Object) is onSuccess (with a
 * login result, com.facebook.i.o), a(j_2) onError, a() onCancel.
 */
package com.facebook;

public interface h_2 {
    void a(Object result);

    void a(j_2 error);

    void a();
}
