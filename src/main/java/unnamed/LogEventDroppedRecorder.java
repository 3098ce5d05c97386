/*
 * Binds a log source, a drop reason and a dropped-event count into an SQLiteEventStore.Function.
 * apply casts its argument to SQLiteDatabase, passes it with the three stored values to a static
 * helper on SQLiteEventStore that records the dropped events, and returns null.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class LogEventDroppedRecorder implements SQLiteEventStore.Function {
    public final String logSource;
    public final LogEventDropped.Reason reason;
    public final long eventsDroppedCount;

    public LogEventDroppedRecorder(String logSource, LogEventDropped.Reason reason, long eventsDroppedCount) {
        this.logSource = logSource;
        this.reason = reason;
        this.eventsDroppedCount = eventsDroppedCount;
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore._lambda$recordLogEventDropped$18(this.logSource, this.reason, this.eventsDroppedCount, (SQLiteDatabase) obj);
        return null;
    }
}
