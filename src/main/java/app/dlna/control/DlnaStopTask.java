/*
 * Sends a stop command to the selected renderer; the result is discarded and no fragment state or
 * icon changes.
 */
package app.dlna.control;

public final class DlnaStopTask implements Runnable {
    public final DlnaControlFragment fragment;

    @Override
    public final void run() {
        fragment.controller.stop(fragment.selectedDevice);
    }

    public DlnaStopTask(DlnaControlFragment dlnaControlFragment) {
        fragment = dlnaControlFragment;
    }
}
