/*
 * Bridge: the support library's android.support.v4.content.Loader under the shrunk name the project
 * calls it by. The project only names it as the return type of LoaderCallbacks a() (onCreateLoader),
 * where it returns the CursorLoader bridge d_2. d_2 must itself be a real CursorLoader, so f is the
 * type d_2 implements; v hands the object on to the real LoaderManager as the Loader it is.
 */
package android.support.v4.c;

public interface f<D> {
}
