/*
 * Wraps one installed application's PackageManager, ApplicationInfo and package name, and reads
 * its display label once when built. Equality, hashing and the text form use only the three
 * constructor values; the cached label never takes part in them.
 */
package app.info;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * 用于存储App信息的类
 */
public final class AppInfo  {
    /** PackageManager */
    public final PackageManager pm;
    /** ApplicationInfo */
    public final ApplicationInfo appInfo;
    /** 包名 */
    public final String packageName;

    /** 应用名 */
    public final CharSequence appLabel;

    /**
     * The label is loaded eagerly here, so each construction pays for the PackageManager lookup,
     * and a null appInfo fails at that call.
     */
    public AppInfo(PackageManager pm, ApplicationInfo appInfo, String packageName) {
        this.pm = pm;
        this.appInfo = appInfo;
        this.packageName = packageName;
        //通过PackageManager加载应用名
        appLabel = appInfo.loadLabel(pm);
    }

    public boolean equals(Object object) {
        // The same reference skips every field check and falls through to true.
        if (this != object) {
            if (!(object instanceof AppInfo)) {
                return false;
            }

            AppInfo other = (AppInfo) object;
            if (!Intrinsics.areEqual(pm, other.pm)) {
                return false;
            }

            if (!Intrinsics.areEqual(appInfo, other.appInfo)) {
                return false;
            }

            if (!Intrinsics.areEqual(packageName, other.packageName)) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        int packageNameHash = 0;
        PackageManager manager = pm;
        // Combines the hashes as (pm*31 + appInfo)*31 + packageName, with a null field counting as
        // 0; for example hashes 1, 2, 3 give (31+2)*31+3 = 1026.
        int result = (manager != null ? manager.hashCode() : 0) * 31;
        ApplicationInfo info = appInfo;
        result = (result + (info != null ? info.hashCode() : 0)) * 31;
        String name = packageName;
        if (name != null) {
            packageNameHash = name.hashCode();
        }

        return result + packageNameHash;
    }

    public String toString() {
        // appLabel is left out of the text form.
        StringBuilder ret = new StringBuilder("KTAppInfo(pm=").append(pm).append(", appInfo=")
                .append(appInfo).append(", packageName=");
        return ret.append(packageName).append(")").toString();
    }
}
