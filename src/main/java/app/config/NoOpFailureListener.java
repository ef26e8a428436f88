/*
 * Provides one shared OnFailureListener whose onFailure receives the exception and does nothing
 * with it.
 */
package app.config;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener {
    public static final NoOpFailureListener instance = new NoOpFailureListener();

    @Override
    public final void onFailure(Exception it) {
    }
}
