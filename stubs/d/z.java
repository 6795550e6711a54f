/*
 * Bridge: okhttp3.Response under the shrunk name the project calls it by (okhttp3.Response is
 * final, so this wraps one). Field b = code(); field e = body(), whose c() = byteStream(),
 * e() = string() and close() = close().
 */
package d;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class z {
    public final int b;
    public final Body e;

    public z(Response response) {
        b = response.code();
        e = new Body(response.body());
    }

    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        public InputStream c() {
            return body.byteStream();
        }

        public String e() throws IOException {
            return body.string();
        }

        public void close() {
            body.close();
        }
    }
}
