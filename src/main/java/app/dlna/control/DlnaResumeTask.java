/*
 * Resumes playback on the selected renderer from the position saved by DlnaPauseTask, passing it
 * to the controller's goon call. On success it marks the fragment playing, clears the saved
 * position so it is used once, restarts progress polling and shows the pause drawable on both
 * buttons via a UI-thread post. Unlike DlnaPlayTask it does not fetch the duration again. On
 * failure only a log line is written and the saved position is kept.
 */
package app.dlna.control;

import android.graphics.Color;
import android.widget.ImageView;

import app.device.ResourceUtils;
import app.json.FileLogger;

import com.quamevel.vpn.R;

public final class DlnaResumeTask implements Runnable {
    public final DlnaControlFragment fragment;

    @Override
    public final void run() {
        if (fragment.controller.goon(fragment.selectedDevice, fragment.getPositionInfo())) {
            FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "resume success");
            fragment.isPlaying = true;
            // Cleared only after a successful goon, so a failed resume can be retried with the
            // same position.
            fragment.setPositionInfo("");
            fragment.schedulePoll();
            ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
            if (iv_dlna_play_or_pause != null) {
                iv_dlna_play_or_pause.post(new Runnable() {
                    @Override
                    public final void run() {
                        ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
                        ResourceUtils res = ResourceUtils.INSTANCE;
                        iv_dlna_play_or_pause.setImageDrawable(res.getTintedDrawable(R.drawable.drawable_dlna_pause, Color.WHITE));
                        ImageView iv_dlna_play_or_pause_land = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause_land);
                        iv_dlna_play_or_pause_land.setImageDrawable(res.getTintedDrawable(R.drawable.drawable_dlna_pause, Color.WHITE));
                    }
                });
            }
        } else FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "resume failed");
    }

    public DlnaResumeTask(DlnaControlFragment dlnaControlFragment) {
        fragment = dlnaControlFragment;
    }
}
