/*
 * Reads, inserts, rewrites and clears Profile rows through the given PrivateDatabase. create
 * inserts an empty row to get its id, then writes the serialized profile into that row through
 * update. toBytes serializes the profile with dirty cleared and puts the flag back afterwards,
 * even when serializing fails.
 */
package app.launcher.vpn.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.github.shadowsocks.database.PrivateDatabase;

import i.u.b;
import i.x.a.f.e;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Stand-in for the shadowsocks core's Profile.Dao: each profile is one row, kept whole as its serialized bytes. */
public final class ProfileDao {
    public final PrivateDatabase database;
    public final b<Profile> updateAdapter;

    public ProfileDao(PrivateDatabase database) {
        this.database = database;
        this.updateAdapter = new b<Profile>(database, "UPDATE Profile SET data = ? WHERE id = ?") {
            @Override
            public void d(e statement, Profile profile) {
                statement.delegate.bindBlob(1, toBytes(profile));
                statement.delegate.bindLong(2, profile.id);
            }
        };
    }

    public Profile getById(long id) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT data FROM Profile WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) return null;
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                return (Profile) in.readObject();
            } catch (IOException | ClassNotFoundException failure) {
                throw new IllegalStateException(failure);
            }
        }
    }

    /** Adds the profile and gives it its new id. */
    public long create(Profile profile) {
        profile.id = database.getWritableDatabase().insertOrThrow("Profile", "data", new ContentValues());
        update(profile);
        return profile.id;
    }

    /** The number of rows written: 1, or 0 when no profile has the id. */
    public int update(Profile profile) {
        e statement = updateAdapter.a();
        try {
            updateAdapter.d(statement, profile);
            return statement.a();
        } finally {
            updateAdapter.c(statement);
        }
    }

    public void deleteAll() {
        database.getWritableDatabase().delete("Profile", null, null);
    }

    /** The profile as the database keeps it: dirty only marks the direct-boot copy. */
    private static byte[] toBytes(Profile profile) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean dirty = profile.dirty;
        profile.dirty = false;
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(profile);
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        } finally {
            profile.dirty = dirty;
        }
        return bytes.toByteArray();
    }
}
