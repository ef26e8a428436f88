/*
 * Records which push ids have been notified, and when, in one SQLite table built from the fields
 * of KTPushNotified. The static block creates the shared helper and an EntityDao over its writable
 * database. hasPushId and saveNotified then read that DAO's entityClass, fields, database and tag
 * directly rather than calling its methods. Every table and column name comes from the same
 * snake_case rule applied to class and field names, so onCreate, the query and the insert must
 * keep using the same rule to find each other's columns. saveNotified also prunes rows older than
 * a week.
 */
package app.push.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.quamevel.kutogroup.bean.KTPushNotified;

import app.device.FieldCollector;
import app.db.dao.DbHelper;
import app.db.dao.EntityDao;
import app.json.FileLogger;
import app.lifecycle.AppContext;
import app.reflect.ObjectFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PushNotifiedDatabase extends DbHelper {
    /**
     * Created once in the static block below; callers use this instance instead of constructing
     * their own helper.
     */
    public static final PushNotifiedDatabase INSTANCE;
    /**
     * DAO bound to the writable database opened in the static block; both query methods reach into
     * its entityClass, fields, database and tag instead of going through DAO methods.
     */
    public static final EntityDao<KTPushNotified> notifiedTable;

    public PushNotifiedDatabase() {
        // The static block calls this constructor, so AppContext must be able to supply a context
        // by the time this class is first used.
        super(AppContext.Companion.getContext(), "__internal_db__.db", 100);
    }

    /**
     * Returns true when at least one row has push_id equal to pushId. It selects every matching
     * row, maps each to a KTPushNotified by reflection and reports whether the resulting list is
     * non-empty; a row whose mapping throws is logged and skipped, so it does not count as a
     * match.
     */
    public final boolean hasPushId(int pushId) {
        EntityDao<KTPushNotified> entityDao = notifiedTable;
        String valueOf = String.valueOf(pushId);
        Intrinsics.checkParameterIsNotNull(new String[]{valueOf}, "args");
        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM ");
        String simpleName = entityDao.entityClass.getSimpleName();
        // table name: the entity's simple class name in snake_case
        StringBuilder sb = new StringBuilder();
        // For example KTPushNotified becomes k_t_push_notified: the capital at index 0 is only
        // lowered, and every later capital gets an underscore before it and is lowered.
        char[] charArray = simpleName.toCharArray();
        Intrinsics.checkExpressionValueIsNotNull(charArray, "(this as java.lang.String).toCharArray()");
        int length = charArray.length;
        int i2 = 0;
        while (i2 < length) {
            char ch = charArray[i2];
            if ('A' > ch || 'Z' < ch) {
                sb.append(charArray[i2]);
            } else {
                if (i2 != 0) {
                    sb.append("_");
                }
                sb.append(Character.toLowerCase(charArray[i2]));
            }
            i2++;
        }
        queryBuilder.append(sb.toString());
        // The clause starts with none of ORDER BY, GROUP BY or LIMIT, so the else branch runs and
        // the final SQL is SELECT * FROM k_t_push_notified WHERE push_id=?.
        String str = "push_id=?";
        if (StringsKt.startsWith(str, "ORDER BY", false) || StringsKt.startsWith("push_id=?", "GROUP BY", false) || StringsKt.startsWith("push_id=?", "LIMIT", false)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(' ');
            sb2.append(str);
            str = sb2.toString();
        } else {
            StringBuilder whereBuilder = new StringBuilder(" WHERE ");
            whereBuilder.append(str);
            str = whereBuilder.toString();
        }
        if (str == null) {
            str = "";
        }
        queryBuilder.append(str);
        // pushId is bound as a string argument to the placeholder rather than written into the SQL
        // text.
        Cursor cursor = entityDao.database.rawQuery(queryBuilder.toString(), new String[]{valueOf});
        ArrayList entities = new ArrayList();
        while (cursor.moveToNext()) {
            Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
            Object entity;
            try {
                // One fresh entity per row; a field whose column is absent keeps whatever value
                // the new instance already had.
                entity = ObjectFactory.newInstance(entityDao.entityClass);
                for (Field field : entityDao.fields) {
                    Intrinsics.checkExpressionValueIsNotNull(field, "field");
                    String name = field.getName();
                    if (name != null) {
                        // column name: the field name in snake_case
                        StringBuilder sb3 = new StringBuilder();
                        char[] charArray2 = name.toCharArray();
                        Intrinsics.checkExpressionValueIsNotNull(charArray2, "(this as java.lang.String).toCharArray()");
                        int length2 = charArray2.length;
                        int i3 = 0;
                        while (i3 < length2) {
                            char ch = charArray2[i3];
                            if ('A' > ch || 'Z' < ch) {
                                sb3.append(charArray2[i3]);
                            } else {
                                if (i3 != 0) {
                                    sb3.append("_");
                                }
                                sb3.append(Character.toLowerCase(charArray2[i3]));
                            }
                            i3++;
                        }
                        name = sb3.toString();
                    }
                    // A field named pushId maps to column push_id by the same rule; getColumnIndex
                    // gives -1 for a missing column, which skips the field.
                    int columnIndex = cursor.getColumnIndex(name);
                    Class<?> type = field.getType();
                    if (columnIndex >= 0) {
                        field.setAccessible(true);
                        Object value;
                        // int and boolean are read from INT columns, with boolean true for any
                        // value above zero. long, float and double are stored as TEXT by onCreate
                        // and saveNotified, so they are read as strings and parsed; a null string
                        // fails the not-null check, and the catch drops the whole row.
                        if (Intrinsics.areEqual(type, Integer.TYPE)) {
                            value = cursor.getInt(columnIndex);
                        } else if (Intrinsics.areEqual(type, byte[].class)) {
                            value = cursor.getBlob(columnIndex);
                        } else if (Intrinsics.areEqual(type, Boolean.TYPE)) {
                            value = cursor.getInt(columnIndex) > 0;
                        } else if (Intrinsics.areEqual(type, Long.TYPE)) {
                            String string = cursor.getString(columnIndex);
                            Intrinsics.checkExpressionValueIsNotNull(string, "cursor.getString(columnIndex)");
                            value = Long.parseLong(string);
                        } else if (Intrinsics.areEqual(type, Float.TYPE)) {
                            String string2 = cursor.getString(columnIndex);
                            Intrinsics.checkExpressionValueIsNotNull(string2, "cursor.getString(columnIndex)");
                            value = Float.parseFloat(string2);
                        } else if (Intrinsics.areEqual(type, Double.TYPE)) {
                            String string3 = cursor.getString(columnIndex);
                            Intrinsics.checkExpressionValueIsNotNull(string3, "cursor.getString(columnIndex)");
                            value = Double.parseDouble(string3);
                        } else {
                            value = cursor.getString(columnIndex);
                        }
                        field.set(entity, value);
                    }
                }
            } catch (Exception e) {
                FileLogger.INSTANCE.logExceptionWithTag(entityDao.tag, e);
                entity = null;
            }
            if (entity != null) {
                entities.add(entity);
            }
        }
        cursor.close();
        // Non-empty means at least one row both matched and was mapped without an exception.
        return !entities.isEmpty();
    }

    /**
     * Inserts a row for pushId stamped with the current time in milliseconds, then deletes rows
     * whose notified_time lies more than a week back. The insert and the prune each catch and log
     * their own exceptions, so a failed insert does not stop the prune.
     */
    public final void saveNotified(int pushId) {
        EntityDao<KTPushNotified> entityDao = notifiedTable;
        KTPushNotified notified = new KTPushNotified(0, pushId, System.currentTimeMillis());
        try {
            ContentValues contentValues = new ContentValues();
            for (Field field : entityDao.fields) {
                Intrinsics.checkExpressionValueIsNotNull(field, "field");
                String name = field.getName();
                if (name != null) {
                    StringBuilder sb = new StringBuilder();
                    char[] charArray = name.toCharArray();
                    Intrinsics.checkExpressionValueIsNotNull(charArray, "(this as java.lang.String).toCharArray()");
                    int length = charArray.length;
                    int i2 = 0;
                    while (i2 < length) {
                        char ch = charArray[i2];
                        if ('A' > ch || 'Z' < ch) {
                            sb.append(charArray[i2]);
                        } else {
                            if (i2 != 0) {
                                sb.append("_");
                            }
                            sb.append(Character.toLowerCase(charArray[i2]));
                        }
                        i2++;
                    }
                    name = sb.toString();
                }
                Class<?> type = field.getType();
                // _id has no capitals, so it passes through snake_case unchanged and can be
                // compared here; leaving it out of the values lets the AUTOINCREMENT key from
                // onCreate assign the id.
                if (!Intrinsics.areEqual("_id", name)) {
                    field.setAccessible(true);
                    Object obj = field.get(notified);
                    // A null field value fails this check, which abandons the whole insert and
                    // lands in the catch below.
                    Intrinsics.checkExpressionValueIsNotNull(obj, "field.get(obj)");
                    // These types are written as text, matching the TEXT columns onCreate gives
                    // them and the parsing in hasPushId; a field of any type outside these
                    // branches is left out of the row.
                    if (Intrinsics.areEqual(type, Float.TYPE) || Intrinsics.areEqual(type, Double.TYPE) || Intrinsics.areEqual(type, Long.TYPE) || Intrinsics.areEqual(type, String.class)) {
                        contentValues.put(name, obj.toString());
                    } else if (Intrinsics.areEqual(type, byte[].class)) {
                        contentValues.put(name, (byte[]) obj);
                    } else if (Intrinsics.areEqual(type, Integer.TYPE)) {
                        contentValues.put(name, (Integer) obj);
                    } else if (Intrinsics.areEqual(type, Boolean.TYPE)) {
                        contentValues.put(name, (Boolean) obj);
                    }
                }
            }
            SQLiteDatabase database = entityDao.database;
            String simpleName = entityDao.entityClass.getSimpleName();
            StringBuilder sb2 = new StringBuilder();
            char[] charArray2 = simpleName.toCharArray();
            Intrinsics.checkExpressionValueIsNotNull(charArray2, "(this as java.lang.String).toCharArray()");
            int length2 = charArray2.length;
            int i3 = 0;
            while (i3 < length2) {
                char ch = charArray2[i3];
                if ('A' > ch || 'Z' < ch) {
                    sb2.append(charArray2[i3]);
                } else {
                    if (i3 != 0) {
                        sb2.append("_");
                    }
                    sb2.append(Character.toLowerCase(charArray2[i3]));
                }
                i3++;
            }
            database.insert(sb2.toString(), null, contentValues);
        } catch (Exception e) {
            FileLogger.INSTANCE.logExceptionWithTag(entityDao.tag, e);
        }
        // drop records older than seven days
        long cutoff = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
        // For example, with now at 1,700,000,000,000 ms the cutoff is 1,700,000,000,000 minus
        // 604,800,000, that is 1,699,395,200,000, and every row with an earlier notified_time is
        // removed. The cutoff is bound as a string, the same form in which notified_time was
        // written.
        EntityDao<KTPushNotified> entityDao2 = notifiedTable;
        String valueOf = String.valueOf(cutoff);
        String[] strArr = {valueOf};
        Intrinsics.checkParameterIsNotNull(strArr, "args");
        try {
            SQLiteDatabase db = entityDao2.database;
            String simpleName2 = entityDao2.entityClass.getSimpleName();
            StringBuilder sb3 = new StringBuilder();
            char[] charArray3 = simpleName2.toCharArray();
            Intrinsics.checkExpressionValueIsNotNull(charArray3, "(this as java.lang.String).toCharArray()");
            int length3 = charArray3.length;
            int i4 = 0;
            while (i4 < length3) {
                char ch = charArray3[i4];
                if ('A' > ch || 'Z' < ch) {
                    sb3.append(charArray3[i4]);
                } else {
                    if (i4 != 0) {
                        sb3.append("_");
                    }
                    sb3.append(Character.toLowerCase(charArray3[i4]));
                }
                i4++;
            }
            db.delete(sb3.toString(), "notified_time < ?", new String[]{valueOf});
        } catch (Exception e) {
            FileLogger.INSTANCE.logExceptionWithTag(entityDao2.tag, e);
        }
    }

    /**
     * Nothing runs on a version change, so an existing table keeps its current columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    static {
        // Runs on first use of the class: builds the shared helper, opens its writable database
        // once, and wraps that handle in the DAO that hasPushId and saveNotified read.
        PushNotifiedDatabase instance = new PushNotifiedDatabase();
        INSTANCE = instance;
        Class<KTPushNotified> cls = KTPushNotified.class;
        Intrinsics.checkParameterIsNotNull(cls, "cls");
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        Intrinsics.checkExpressionValueIsNotNull(writableDatabase, "writableDatabase");
        notifiedTable = new EntityDao<>(writableDatabase, cls);
    }

    /**
     * Creates the table with one column per field from FieldCollector.collectFields: _id as an
     * autoincrement primary key, int and boolean as INT, byte[] as BLOB, and anything else as
     * TEXT. For fields _id, pushId (int) and notifiedTime (long) the statement would be CREATE
     * TABLE IF NOT EXISTS k_t_push_notified(_id INTEGER PRIMARY KEY AUTOINCREMENT,push_id
     * INT,notified_time TEXT);.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // A null database reaches the else branch and is rejected with a NullPointerException from
        // Intrinsics.throwNpe.
        if (database != null) {
            Intrinsics.checkParameterIsNotNull(database, "db");
            Class<KTPushNotified> cls = KTPushNotified.class;
            Intrinsics.checkParameterIsNotNull(cls, "tableClass");
            try {
                StringBuilder sql = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("CREATE TABLE IF NOT EXISTS ");
                String simpleName = cls.getSimpleName();
                StringBuilder sb3 = new StringBuilder();
                char[] charArray = simpleName.toCharArray();
                Intrinsics.checkExpressionValueIsNotNull(charArray, "(this as java.lang.String).toCharArray()");
                int length = charArray.length;
                int i = 0;
                while (i < length) {
                    char ch = charArray[i];
                    if ('A' > ch || 'Z' < ch) {
                        sb3.append(charArray[i]);
                    } else {
                        if (i != 0) {
                            sb3.append("_");
                        }
                        sb3.append(Character.toLowerCase(charArray[i]));
                    }
                    i++;
                }
                sb2.append(sb3.toString());
                sb2.append("(");
                sql.append(sb2.toString());
                for (Field field : FieldCollector.collectFields(cls)) {
                    Intrinsics.checkExpressionValueIsNotNull(field, "field");
                    String name = field.getName();
                    Class<?> type = field.getType();
                    String column;
                    if (Intrinsics.areEqual("_id", name)) {
                        column = "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
                    } else {
                        if (name != null) {
                            StringBuilder nameBuilder = new StringBuilder();
                            char[] charArray2 = name.toCharArray();
                            Intrinsics.checkExpressionValueIsNotNull(charArray2, "(this as java.lang.String).toCharArray()");
                            int length2 = charArray2.length;
                            int i2 = 0;
                            while (i2 < length2) {
                                char ch = charArray2[i2];
                                if ('A' > ch || 'Z' < ch) {
                                    nameBuilder.append(charArray2[i2]);
                                } else {
                                    if (i2 != 0) {
                                        nameBuilder.append("_");
                                    }
                                    nameBuilder.append(Character.toLowerCase(charArray2[i2]));
                                }
                                i2++;
                            }
                            name = nameBuilder.toString();
                        }
                        if (name == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else if (Intrinsics.areEqual(type, Integer.TYPE) || Intrinsics.areEqual(type, Boolean.TYPE)) {
                            column = name + " INT,";
                        } else if (Intrinsics.areEqual(type, byte[].class)) {
                            column = name + " BLOB,";
                        } else {
                            column = name + " TEXT,";
                        }
                    }
                    sql.append(column);
                }

                // drop the trailing comma
                sql.deleteCharAt(sql.length() - 1);
                sql.append(");");
                database.execSQL(sql.toString());
            } catch (SQLException e) {
                // SQL errors are logged under the helper's tag and are not rethrown to the caller.
                FileLogger.INSTANCE.logExceptionWithTag(this.tag, e);
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
