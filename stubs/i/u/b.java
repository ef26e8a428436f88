package i.u;

import android.database.sqlite.SQLiteOpenHelper;

import i.x.a.f.e;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shrunk name of androidx.room.EntityDeletionOrUpdateAdapter, on the platform's SQLite: a()
 * acquires the shared statement (c, held while a is set) or a new one, c(statement) releases it,
 * d(statement, entity) binds an entity.
 */
public abstract class b<T> {
    public final AtomicBoolean a = new AtomicBoolean(false);
    public volatile e c;
    private final SQLiteOpenHelper database;
    private final String query;

    protected b(SQLiteOpenHelper database, String query) {
        this.database = database;
        this.query = query;
    }

    public e a() {
        if (!a.compareAndSet(false, true)) return compile();
        if (c == null) c = compile();
        return c;
    }

    public void c(e statement) {
        if (statement == c) a.set(false);
    }

    public abstract void d(e statement, T entity);

    private e compile() {
        return new e(database.getWritableDatabase().compileStatement(query));
    }
}
