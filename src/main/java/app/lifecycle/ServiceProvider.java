/*
 * Returns the DbHelper held in AppContext.state after checkInitialized, and requires both the
 * state and its dbHelper to be non-null. If either is missing, the call ends in j_2.k() and throw
 * null, so callers never receive null.
 */
package app.lifecycle;

import app.db.dao.DbHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class ServiceProvider extends Lambda implements Function0 {
    public static final ServiceProvider INSTANCE = new ServiceProvider();

    @Override
    public Object invoke() {
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        DbHelper dbHelper = state.dbHelper;
        if (dbHelper == null) {
            j_2.k();
            throw null;
        }
        return dbHelper;
    }

    public ServiceProvider() {
        super(0);
    }
}
