package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Start, cancel and repeat callbacks are empty, so subclasses only have to implement onAnimationEnd.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
