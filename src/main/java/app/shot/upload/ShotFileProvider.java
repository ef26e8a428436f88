/*
 * Lazy initializer for the shot file location. It joins the names one by one onto App's base
 * directory; with the single name shown, the loop runs once and yields shot.txt directly under
 * that directory.
 */
package app.shot.upload;

import app.core.base.App;

import java.io.File;

import m.v.b.a;
import m.v.c.k_2;

public final class ShotFileProvider extends k_2 implements a {
    public static final ShotFileProvider INSTANCE = new ShotFileProvider();

    public ShotFileProvider() {
        super(0);
    }

    // Builds the path of the shot file below the app's base directory.
    @Override
    public Object invoke() {
        String[] names = {"shot.txt"};
        File file = null;
        for (String name : names) {
            if (file == null) {
                // The base directory is only read for the first name; any further names would nest
                // under the previous file.
                File baseDir = (File) App.baseDirLazy.getValue();
                file = new File(baseDir, name);
            } else {
                file = new File(file, name);
            }
        }
        return file;
    }
}
