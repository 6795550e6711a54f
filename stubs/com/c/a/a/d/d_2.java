/*
 * Bridge: okhttputils' RequestCall under the shrunk name the project calls it by, over an
 * okhttp3.Call. a() = execute() giving the response (d.z); a(callback) = execute(callback), run
 * on okhttp's dispatcher; b() = cancel().
 */
package com.c.a.a.d;

import com.c.a.a.b.b_2;

import java.io.IOException;

import d.z;
import okhttp3.Call;

public class d_2 {
    private final Call call;

    public d_2(Call call) {
        this.call = call;
    }

    public z a() throws IOException {
        return new z(call.execute());
    }

    public void a(b_2 callback) {
        call.enqueue(callback);
    }

    public void b() {
        call.cancel();
    }
}
