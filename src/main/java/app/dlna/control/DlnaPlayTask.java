/*
 * Starts playback of the fragment's videoUri on the selected renderer and, if the controller
 * reports success, marks the fragment playing. It clears any saved position so a later resume does
 * not reuse a stale one, asks the fragment for the media duration and starts progress polling. It
 * then shows the pause drawable on both the portrait and landscape buttons. A failed play call is
 * only logged.
 */
package app.dlna.control;

import android.graphics.Color;
import android.widget.ImageView;

import app.device.ResourceUtils;
import app.json.FileLogger;

import com.quamevel.vpn.R;

public final class DlnaPlayTask implements Runnable {
    public final DlnaControlFragment fragment;

    @Override
    public final void run() {
        // String.valueOf turns a null videoUri into the text "null" rather than throwing.
        if (fragment.controller.play(fragment.selectedDevice, String.valueOf(fragment.videoUri))) {
            FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "play success");
            fragment.isPlaying = true;
            fragment.setPositionInfo("");
            fragment.fetchDuration();
            fragment.schedulePoll();
            ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
            if (iv_dlna_play_or_pause != null) {
                // Posted so the drawable swap happens on the UI thread.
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
        } else FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "play failed");
    }

    public DlnaPlayTask(DlnaControlFragment dlnaControlFragment) {
        fragment = dlnaControlFragment;
    }
}
