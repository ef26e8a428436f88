/*
 * Provides one shared OnCanceledListener whose onCanceled returns without doing anything.
 */
package app.config;

import com.google.android.gms.tasks.OnCanceledListener;

public final class NoOpCanceledListener implements OnCanceledListener {
    public static final NoOpCanceledListener instance = new NoOpCanceledListener();

    @Override
    public final void onCanceled() {
    }
}
