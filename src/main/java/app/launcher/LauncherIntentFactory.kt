/*
 * Turns a context into a PendingIntent that opens the given activity as the app's main launcher
 * entry.
 */
package app.launcher

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass
import com.github.shadowsocks.Core

/**
 * Builds the [PendingIntent] that opens [activityClass]
 * as the launcher entry of the app.
 */
internal class LauncherIntentFactory(val activityClass: KClass<*>)
    : (Context) -> PendingIntent
{
    override fun invoke(receiver: Context): PendingIntent
    {
        val intent = Intent(
            receiver,
            activityClass.java
        ).apply {
            flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // The request code is the app object's hash, so repeated calls match one PendingIntent.
        // Flags 0 returns an existing match unchanged.
        return PendingIntent.getActivity(
            receiver, Core.getApp().hashCode(), intent, 0
        )
    }
}
