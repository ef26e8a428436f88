package app.push;

import d.d.b.b.n.d_2;
import d.d.b.b.n.i_2;

/**
 * One shared instance serves every caller, since it keeps no state.
 */
public final class TokenCompleteListener<TResult> implements d_2<String> {
    public static final TokenCompleteListener INSTANCE = new TokenCompleteListener<>();

    @Override
    public final void onComplete(i_2<String> it) {
        it.n();
    }
}
