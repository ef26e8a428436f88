/*
 * Pauses playback on the fragment's selected renderer through its controller and, on success,
 * switches the fragment to the paused state. It records the renderer's current position with
 * setPositionInfo, which DlnaResumeTask later passes to goon. It then cancels progress polling and
 * swaps both play/pause icons to the play drawable. On failure it only logs, leaving isPlaying,
 * polling and icons unchanged.
 */
package app.dlna.control;

import android.graphics.Color;
import android.widget.ImageView;

import app.device.ResourceUtils;
import app.json.FileLogger;

import com.quamevel.vpn.R;

public final class DlnaPauseTask implements Runnable {
    public final DlnaControlFragment fragment;

    @Override
    public final void run() {
        if (fragment.controller.pause(fragment.selectedDevice)) {
            FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "pause success");
            fragment.isPlaying = false;
            // Saved before polling stops so the resume step has a position to continue from.
            String positionInfo = fragment.controller.getPositionInfo(fragment.selectedDevice);
            fragment.setPositionInfo(positionInfo);
            fragment.cancelPoll();
            ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
            if (iv_dlna_play_or_pause != null) {
                // post moves the icon swap onto the UI thread, the only thread allowed to change
                // views.
                iv_dlna_play_or_pause.post(new Runnable() {
                    @Override
                    public final void run() {
                        ImageView iv_dlna_play_or_pause = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause);
                        ResourceUtils res = ResourceUtils.INSTANCE;
                        iv_dlna_play_or_pause.setImageDrawable(res.getTintedDrawable(R.drawable.drawable_dlna_play, Color.WHITE));
                        ImageView iv_dlna_play_or_pause_land = (ImageView) fragment.findViewOrNull(R.id.iv_dlna_play_or_pause_land);
                        iv_dlna_play_or_pause_land.setImageDrawable(res.getTintedDrawable(R.drawable.drawable_dlna_play, Color.WHITE));
                    }
                });
            }
        } else FileLogger.INSTANCE.logInfoWithTag("KTFragmentDLNAControl", "pause failed");
    }

    public DlnaPauseTask(DlnaControlFragment dlnaControlFragment) {
        fragment = dlnaControlFragment;
    }
}
