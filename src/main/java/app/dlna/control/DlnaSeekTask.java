/*
 * Asks the controller to seek the selected renderer to the given position string and, on success,
 * moves the progress bar to that position in seconds on the UI thread. After the seek, whether it
 * succeeded or not, the task puts the fragment in the playing state. It sets isPlaying, clears the
 * saved pause position, shows the pause drawable on both buttons and restarts polling.
 */
package app.dlna.control;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.device.ResourceUtils;
import app.json.FileLogger;

import com.quamevel.vpn.R;

public final class DlnaSeekTask implements Runnable {
    public final DlnaControlFragment fragment;
    /**
     * Target time in the text form that both controller.seek and parseTimeToSeconds accept.
     */
    public final String position;

    @Override
    public final void run() {
        if (fragment.controller.seek(fragment.selectedDevice, position)) {
            FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "seek success");
            ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
            if (iv_dlna_play_or_pause != null) {
                iv_dlna_play_or_pause.post(new Runnable() {
                    @Override
                    public final void run() {
                        SeekBar sb_dlna_progress = (SeekBar) fragment.findViewOrNull(R.id.sb_dlna_progress);
                        // The bar works in seconds, so the position text is converted before
                        // setting progress.
                        sb_dlna_progress.setProgress(fragment.parseTimeToSeconds(position));
                    }
                });
            }
        } else FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "seek failed");
        // Runs after both branches, so a failed seek still leaves the fragment marked playing with
        // polling restarted.
        fragment.isPlaying = true;
        fragment.setPositionInfo("");
        ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
        if (iv_dlna_play_or_pause != null) {
            iv_dlna_play_or_pause.post(new Runnable() {
                @Override
                public final void run() {
                    ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
                    iv_dlna_play_or_pause.setImageDrawable(ResourceUtils.INSTANCE.getTintedDrawable(R.drawable.drawable_dlna_pause, Color.WHITE));
                    ImageView iv_dlna_play_or_pause_land = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause_land);
                    iv_dlna_play_or_pause_land.setImageDrawable(ResourceUtils.INSTANCE.getTintedDrawable(R.drawable.drawable_dlna_pause, Color.WHITE));
                }
            });
        }
        fragment.schedulePoll();
    }

    public DlnaSeekTask(DlnaControlFragment dlnaControlFragment, String position) {
        fragment = dlnaControlFragment;
        this.position = position;
    }
}
