package i.x.a.f;

import android.database.sqlite.SQLiteStatement;

/** The shrunk name of androidx.sqlite.db.framework.FrameworkSQLiteStatement: hands on to the platform's SQLiteStatement; a() is executeUpdateDelete. */
public final class e {
    public final SQLiteStatement delegate;

    public e(SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public int a() {
        return delegate.executeUpdateDelete();
    }
}
