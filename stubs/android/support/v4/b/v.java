/*
 * Bridge: the support library's android.support.v4.app.LoaderManager under the shrunk name the
 * project calls it by, wrapping the real manager. a(a_2) = initLoader and a() = destroyLoader, both
 * for loader id 0 (the only loader; the id and args were dropped at the call sites).
 * a_2 = LoaderCallbacks with the parameters dropped: a() = onCreateLoader, a(Object) =
 * onLoadFinished(data), b() = onLoaderReset.
 */
package android.support.v4.b;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.c.f;
import android.support.v4.content.Loader;

public class v {
    private final LoaderManager manager;

    public v(LoaderManager manager) {
        this.manager = manager;
    }

    public void a(final a_2 callbacks) {
        manager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return (Loader<Object>) (Loader<?>) callbacks.a();
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.a(data);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                callbacks.b();
            }
        });
    }

    public void a() {
        manager.destroyLoader(0);
    }

    public interface a_2 {
        f<?> a();

        void a(Object data);

        void b();
    }
}
