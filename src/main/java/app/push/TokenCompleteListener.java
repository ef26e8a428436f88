/*
 * Shared listener for the startup Task; it calls isSuccessful and discards the answer, so
 * completion triggers nothing further.
 */
package app.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TokenCompleteListener<TResult> implements OnCompleteListener<String> {
    public static final TokenCompleteListener INSTANCE = new TokenCompleteListener<>();

    @Override
    public final void onComplete(Task<String> it) {
        it.isSuccessful();
    }
}
