/*
 * Static helpers that answer position questions about a DownloadCursor and move it, using only its
 * count, current position and moveToPosition. An empty cursor counts as both before the first row
 * and after the last.
 */
package unnamed;

import com.google.android.exoplayer2.offline.DownloadCursor;

public final class DownloadCursorUtils {

    public static boolean isAfterLast(DownloadCursor cursor) {
        // On an empty cursor this is true at any position; otherwise it is true only when the
        // position equals the count, one past the last row.
        return (((cursor.getCount() == 0) || (cursor.getPosition() == cursor.getCount())));
    }

    public static boolean isBeforeFirst(DownloadCursor cursor) {
        return (((cursor.getCount() == 0) || (cursor.getPosition() == -1)));
    }

    public static boolean isFirst(DownloadCursor cursor) {
        // The count check keeps an empty cursor from reporting a first row.
        return (cursor.getPosition() == 0) && (cursor.getCount() != 0);
    }

    public static boolean isLast(DownloadCursor cursor) {
        final int count = cursor.getCount();
        // The count check matters because an empty cursor at position -1 would otherwise match
        // count - 1, which is also -1; with count 3, only position 2 gives true.
        return (cursor.getPosition() == (count - 1)) && (count != 0);
    }

    public static boolean moveToFirst(DownloadCursor cursor) {
        return cursor.moveToPosition(0);
    }

    public static boolean moveToLast(DownloadCursor cursor) {
        // On an empty cursor the target position is -1.
        return cursor.moveToPosition(cursor.getCount() - 1);
    }

    public static boolean moveToNext(DownloadCursor cursor) {
        return cursor.moveToPosition(cursor.getPosition() + 1);
    }

    public static boolean moveToPrevious(DownloadCursor cursor) {
        return cursor.moveToPosition(cursor.getPosition() - 1);
    }
}
