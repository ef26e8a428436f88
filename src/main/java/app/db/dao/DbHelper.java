/*
 * Abstract SQLite open helper for subclasses: it opens the named database at the given version
 * through the application context, with the default cursor factory.
 */
package app.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import m.v.c.j_2;

public abstract class DbHelper extends SQLiteOpenHelper {

    public final String tag;

    public DbHelper(Context context, String name, int version) {
        super(context.getApplicationContext(), name, null, version);
        j_2.f(context, "context");
        j_2.f(name, "name");
        tag = "KTDBHelper";
    }
}
