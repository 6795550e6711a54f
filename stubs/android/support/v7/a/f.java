/*
 * Bridge: the support library's android.support.v7.app.AppCompatActivity under the shrunk name the
 * project calls it by (it extends the real one through k). a(Toolbar) = setSupportActionBar,
 * c() = getSupportFragmentManager, b_() = getSupportLoaderManager, e() = getDelegate; e().a() =
 * getSupportActionBar, whose a(boolean) = setDisplayHomeAsUpEnabled, b(boolean) =
 * setDisplayShowTitleEnabled, a(CharSequence) = setTitle, a(Drawable) = setBackgroundDrawable.
 */
package android.support.v7.a;

import android.graphics.drawable.Drawable;
import android.support.v4.b.k;
import android.support.v4.b.o;
import android.support.v4.b.v;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

public class f extends k {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public DelegateBridge e() {
        return new DelegateBridge(getDelegate());
    }

    public o c() {
        return new o(getSupportFragmentManager());
    }

    public v b_() {
        return new v(getSupportLoaderManager());
    }

    public static class DelegateBridge {
        private final AppCompatDelegate delegate;

        DelegateBridge(AppCompatDelegate delegate) {
            this.delegate = delegate;
        }

        public ActionBarBridge a() {
            return new ActionBarBridge(delegate.getSupportActionBar());
        }
    }

    public static class ActionBarBridge {
        private final ActionBar actionBar;

        ActionBarBridge(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void a(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

        public void b(boolean showTitle) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }

        public void a(CharSequence title) {
            actionBar.setTitle(title);
        }

        public void a(Drawable background) {
            actionBar.setBackgroundDrawable(background);
        }
    }
}
