/*
 * Bridge: the support library's android.support.v7.app.AlertDialog under the shrunk name the
 * project calls it by. a_2 is its Builder; its field a holds the parameters that callers set
 * directly (context, dismiss listener, list items and their click listener).
 */
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class e_2 {

    public static class a_2 {
        public final b_2 a;
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
            a = new b_2(context);
        }

        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public a_2 a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public a_2 a() {
            builder.setCancelable(false);
            return this;
        }

        public AlertDialog b() {
            if (a.s != null) {
                builder.setItems(a.s, a.u);
            }
            if (a.q != null) {
                builder.setOnDismissListener(a.q);
            }
            return builder.create();
        }

        public AlertDialog c() {
            AlertDialog dialog = b();
            dialog.show();
            return dialog;
        }
    }

    public static class b_2 {
        public final Context a;
        public DialogInterface.OnDismissListener q;
        public CharSequence[] s;
        public DialogInterface.OnClickListener u;

        b_2(Context context) {
            a = context;
        }
    }
}
