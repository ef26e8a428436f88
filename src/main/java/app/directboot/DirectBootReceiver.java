/*
 * Keeps a serialized copy of the selected VPN profile and its fallback profile in a file so the
 * copy can be read during direct boot. saveProfile writes or deletes that file, and readProfiles
 * loads it back. restoreProfiles writes any dirty profile into the profile database and then
 * re-saves the current selection. onReceive runs that restore once, then unregisters the shared
 * INSTANCE and clears the static flag. Checked exceptions are rethrown unchecked through
 * sneakyThrow.
 */
package app.directboot;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import app.launcher.vpn.database.Profile;
import app.launcher.vpn.database.ProfileDao;

import com.github.shadowsocks.database.PrivateDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.github.shadowsocks.Core;
import kotlin.io.CloseableKt;
import m.h_2;
import com.github.shadowsocks.preference.DataStore;

@TargetApi(24)
public final class DirectBootReceiver extends BroadcastReceiver {
    /**
     * Cleared in onReceive once the receiver has unregistered itself.
     */
    public static boolean registered;
    public static final DirectBootReceiver INSTANCE = new DirectBootReceiver();
    /**
     * Lives in the no-backup files directory of Core's device storage, so the snapshot is left out
     * of backups.
     */
    public static final File profileFile = new File(Core.getDeviceStorage().getNoBackupFilesDir(), "directBootProfile");

    /**
     * Default-argument bridge: when bit 1 of the mask is set, the passed profile is ignored and
     * the profile whose id DataStore holds is loaded instead. A SQLException during the lookup is
     * printed and yields null, which makes saveProfile delete the file. A database that cannot
     * open surfaces as an IOException. Example: saveProfile$default(this, null, 1, null) re-saves
     * the currently selected profile.
     */
    public static void saveProfile$default(DirectBootReceiver directBootReceiver, Profile profile, int i, Object obj) {
        try {
            Profile target = profile;
            if ((i & 1) != 0) {
                long profileId = DataStore.getProfileId();
                try {
                    // lets the checked SQLException be caught in Java
                    if (false) {
                        throw (SQLException) null;
                    }
                    target = ((ProfileDao) PrivateDatabase.Companion.getProfileDao()).getById(profileId);
                } catch (SQLiteCantOpenDatabaseException e) {
                    throw new IOException(e);
                } catch (SQLException e) {
                    e.printStackTrace();
                    target = null;
                }
            }
            directBootReceiver.saveProfile(target);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Writes the snapshot's profiles back to the database, then replaces the snapshot with the
     * current selection; with no readable snapshot the writes are skipped but the re-save still
     * runs.
     */
    public final void restoreProfiles() {
        h_2<Profile, Profile> profiles = readProfiles();
        if (profiles != null) {
            Profile profile = profiles.c;
            Profile fallback = profiles.d;
            // Only a profile marked dirty is written back; the fallback below is handled the same
            // way but may be absent.
            if (profile.dirty) {
                ProfileDao profileDao = (ProfileDao) PrivateDatabase.Companion.getProfileDao();
                profileDao.database.c();
                int updated;
                try {
                    i.u.b adapter = profileDao.updateAdapter;
                    i.x.a.f.e statement = adapter.a();
                    int affected;
                    try {
                        adapter.d(statement, profile);
                        affected = statement.a();
                    } catch (Throwable e) {
                        adapter.c(statement);
                        throw e;
                    }
                    if (statement == adapter.c) {
                        adapter.a.set(false);
                    }
                    updated = affected;
                    profileDao.database.l();
                } finally {
                    profileDao.database.g();
                }
                // The update must report exactly one affected row. Any other count aborts with
                // IllegalStateException, which skips the fallback and the re-save.
                if (updated != 1) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            if (fallback != null && fallback.dirty) {
                ProfileDao profileDao = (ProfileDao) PrivateDatabase.Companion.getProfileDao();
                profileDao.database.c();
                int updated;
                try {
                    i.u.b adapter = profileDao.updateAdapter;
                    i.x.a.f.e statement = adapter.a();
                    int affected;
                    try {
                        adapter.d(statement, fallback);
                        affected = statement.a();
                    } catch (Throwable e) {
                        adapter.c(statement);
                        throw e;
                    }
                    if (statement == adapter.c) {
                        adapter.a.set(false);
                    }
                    updated = affected;
                    profileDao.database.l();
                } finally {
                    profileDao.database.g();
                }
                if (updated != 1) {
                    throw new IllegalStateException("Check failed.");
                }
            }
        }
        // Mask 1 makes the bridge ignore the null and load the currently selected profile, so
        // after a restore the snapshot matches DataStore.
        saveProfile$default(this, null, 1, null);
    }

    /**
     * Null deletes the snapshot file; otherwise the profile is serialized together with the
     * fallback looked up from its fallbackId, overwriting any earlier file.
     */
    public final void saveProfile(Profile profile) {
        try {
            if (profile == null) {
                profileFile.delete();
                return;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(profileFile);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            Throwable th = null;
            try {
                Number fallbackId = profile.fallbackId;
                Profile fallback;
                // A missing fallbackId or a failed lookup stores a null fallback rather than
                // failing the save.
                if (fallbackId != null) {
                    long longValue = fallbackId.longValue();
                    try {
                        // lets the checked SQLException be caught in Java
                        if (false) {
                            throw (SQLException) null;
                        }
                        fallback = ((ProfileDao) PrivateDatabase.Companion.getProfileDao()).getById(longValue);
                    } catch (SQLiteCantOpenDatabaseException e) {
                        throw new IOException(e);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        fallback = null;
                    }
                } else {
                    fallback = null;
                }
                objectOutputStream.writeObject(new h_2<>(profile, fallback));
            } catch (Throwable th2) {
                th = th2;
                throw th2;
            } finally {
                // Closes the stream even on failure, attaching any close error to the exception
                // already thrown instead of replacing it.
                CloseableKt.closeFinally(objectOutputStream, th);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the stored pair, or null when the file is missing or unreadable or holds some other
     * type of object; a class that cannot be resolved while deserializing is rethrown instead.
     */
    public final h_2<Profile, Profile> readProfiles() {
        try {
            ObjectInputStream objectInputStream;
            FileInputStream input = null;
            try {
                input = new FileInputStream(profileFile);
                objectInputStream = new ObjectInputStream(input);
            } catch (IOException e) {
                // A file too short for the stream header is closed again.
                CloseableKt.closeFinally(input, e);
                return null;
            }
            h_2 profiles;
            Throwable th = null;
            try {
                Object o = objectInputStream.readObject();
                // An object of any other type yields null rather than a ClassCastException.
                profiles = o instanceof h_2 ? (h_2) o : null;
            } catch (Throwable th2) {
                th = th2;
                throw th2;
            } finally {
                CloseableKt.closeFinally(objectInputStream, th);
            }
            return profiles;
        } catch (IOException e) {
            // Read errors, including a truncated or corrupt file, are treated as no snapshot.
            return null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The restore runs before unregistering, so an exception here leaves the receiver
        // registered and the flag set.
        restoreProfiles();
        Core.getApp().unregisterReceiver(this);
        registered = false;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
