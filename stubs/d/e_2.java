/*
 * Bridge: okhttp3.Call under the shrunk name the project calls it by. The project only receives
 * it in the download callback's onError, so this just carries the real call.
 */
package d;

import okhttp3.Call;

public final class e_2 {
    private final Call call;

    public e_2(Call call) {
        this.call = call;
    }
}
