package common.support.tasks;

import android.content.Context;

import com.github.shadowsocks.Core;

/** Reloads the VPN service, so that a running tunnel restarts with the current settings. */
public final class ReloadTask implements Runnable {
    public final Context context;

    public ReloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Core.reloadService();
    }
}
