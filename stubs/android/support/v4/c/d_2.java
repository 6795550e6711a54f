/*
 * Bridge: the support library's android.support.v4.content.CursorLoader under the shrunk name the
 * project calls it by, in the 3-argument form (context, uri, sortOrder) the call site uses: all
 * columns, no selection.
 */
package android.support.v4.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public class d_2 extends CursorLoader implements f<Cursor> {

    public d_2(Context context, Uri uri, String sortOrder) {
        super(context, uri, null, null, null, sortOrder);
    }
}
