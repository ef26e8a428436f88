/*
 * Logs a message when the MediaPlayer it is registered on finishes preparing; the stored fragment
 * reference plays no part in that callback.
 */
package app.dlna.control;

import android.media.MediaPlayer;

import app.json.FileLogger;

public final class DlnaAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DlnaControlFragment host;

    @Override
    public final void onPrepared(MediaPlayer mp) {
        FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "dlna audio is prepare");
    }

    public DlnaAudioPreparedListener(DlnaControlFragment host) {
        this.host = host;
    }
}
