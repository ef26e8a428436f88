/*
 * Binds an open SQLite database to an entity class and collects that class's reflected fields
 * once, at construction, through FieldCollector.
 */
package app.db.dao;

import android.database.sqlite.SQLiteDatabase;

import app.device.FieldCollector;

import java.lang.reflect.Field;
import java.util.ArrayList;

import m.v.c.j_2;

public final class EntityDao<T> {

    public final SQLiteDatabase database;
    public final Class<T> entityClass;
    public final String tag;
    /**
     * Filled once in the constructor from FieldCollector.collectFields, and the same list object
     * is kept for the life of the DAO.
     */
    public final ArrayList<Field> fields;

    public EntityDao(SQLiteDatabase db, Class<T> daoCls) {
        j_2.f(db, "db");
        j_2.f(daoCls, "daoCls");
        this.database = db;
        this.entityClass = daoCls;
        tag = "KTDao";
        fields = FieldCollector.collectFields(daoCls);
    }
}
