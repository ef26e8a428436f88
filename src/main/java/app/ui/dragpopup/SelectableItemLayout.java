/*
 * A row that inflates view_selectable_item into itself and can switch into a selectable mode. In
 * that mode its content is scrolled toward the end side by getCheckAreaWidth. refreshWidth widens
 * the container by that width while selectable, and animateSelectable slides scrollX between 0 and
 * getFinalX over 300 ms. The checked state is mirrored on the check area's activated flag and
 * reported to an optional listener. Child views are found through findCachedView, and content
 * comes from setLayoutID or setLayoutView.
 */
package app.ui.dragpopup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.anim.AnimationEndListener;
import com.quamevel.vpn.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SelectableItemLayout extends LinearLayout {

    public static final int DEFAULT_OFFSET = 0;

    public int layoutId;
    public boolean selectable;
    public boolean checked;

    public View layoutView;
    public ObjectAnimator slideAnimator;
    public Function2<? super SelectableItemLayout, ? super Boolean, Unit> checkedListener;
    public HashMap viewCache;

    /**
     * Target scrollX for the current mode. It is the negative check area width in left-to-right
     * and the positive width in right-to-left, so content shifts toward the end side either way;
     * when not selectable it is 0.
     */
    private final int getFinalX() {
        if (selectable) {
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                return getCheckAreaWidth();
            } else {
                return -getCheckAreaWidth();
            }
        } else {
            return 0;
        }
    }

    // Toggles the selectable state, optionally sliding the content.
    public final void animateSelectable(boolean animating) {
        // A running slide is cancelled first so two animators never drive scrollX at once. On
        // cancel its end listener still fires and may call refreshWidth.
        ObjectAnimator animator = slideAnimator;
        if (animator != null && animator.isRunning()) {
            animator = slideAnimator;
            if (animator != null) {
                animator.cancel();
            }
        }
        Locale locale = Locale.getDefault();
        TextUtils.getLayoutDirectionFromLocale(locale);
        // The mode flips before any width or offset is computed, so getFinalX and refreshWidth
        // below see the new state.
        boolean nowSelectable = selectable = !selectable;

        ObjectAnimator newAnimator;
        if (animating) {
            int startX;
            int finalX;
            // Leaving selectable mode shrinks the container to the row's width before the slide
            // back starts. Entering defers widening to the end listener.
            if (!nowSelectable) {
                refreshWidth();
            }
            if (selectable) {
                finalX = getFinalX();
                startX = 0;
            } else {
                // Slides back from where the content is scrolled.
                finalX = 0;
                startX = getScrollX();
            }
            // Drives setScrollX, for example from 0 to -w when entering in left-to-right, where w
            // is getCheckAreaWidth.
            newAnimator = ObjectAnimator.ofInt(this, "scrollX", startX, finalX);
            newAnimator.setDuration(300L);
            newAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads the mode when the animation ends, so a toggle made during the slide
                    // decides whether the container is widened.
                    if (getSelectable()) {
                        refreshWidth();
                    }

                }
            });
            newAnimator.start();
            slideAnimator = newAnimator;
        } else {
            // Without animation the width is refreshed first and the content jumps straight to
            // getFinalX, in either direction.
            refreshWidth();
            scrollTo(getFinalX(), 0);
        }
    }

    /**
     * Looks an id up once and keeps the view in viewCache under the boxed id. A null result is
     * stored but searched again on the next call, since get returns null for it.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Does nothing until the row has a width. When selectable, the container is this row's width
     * plus the check area width; otherwise it matches this row's width.
     */
    public final void refreshWidth() {
        if (this.getWidth() <= 0) {
            return;
        } else {
            // If the container is not found, the width is left unchanged.
            FrameLayout container = (FrameLayout) this.findCachedView(R.id.fl_selectable_container);
            if (container != null) {
                ViewGroup.LayoutParams layoutParams;
                int width;
                if (selectable) {
                    layoutParams = container.getLayoutParams();
                    width = getWidth() + getCheckAreaWidth();
                } else {
                    layoutParams = container.getLayoutParams();
                    width = getWidth();
                }
                // For example, a 400 px row with check area width w gets a container 400 + w px
                // wide while selectable, and 400 px otherwise.
                layoutParams.width = width;
                container.requestLayout();
            }
        }
    }

    public final ObjectAnimator getAnim() {
        return slideAnimator;
    }

    public final int getCheckAreaWidth() {
        return 0;
    }

    /**
     * Reads the check area's activated flag, not the checked field. If fl_check_area is not found,
     * this throws a NullPointerException.
     */
    public final boolean getChecked() {
        FrameLayout checkArea = (FrameLayout) this.findCachedView(R.id.fl_check_area);
        return checkArea.isActivated();
    }

    public final Function2<SelectableItemLayout, Boolean, Unit> getCheckedListener() {
        return (Function2) this.checkedListener;
    }

    public final int getLayoutID() {
        return this.layoutId;
    }

    public final View getLayoutView() {
        return this.layoutView;
    }

    public final boolean getSelectable() {
        return this.selectable;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred with post, so the container's width change and requestLayout happen outside the
        // layout pass that reported the new size.
        this.post(new Runnable() {
            @Override
            public final void run() {
                SelectableItemLayout.this.refreshWidth();
            }
        });
    }


    public final void setAnim(ObjectAnimator animator) {
        this.slideAnimator = animator;
    }

    public final void setChecked(final boolean newValue) {


        // Only a real change updates the field, the activated flag and the listener, so setting
        // the same value twice notifies once.
        if (this.checked != newValue) {
            checked = newValue;
            FrameLayout checkArea = (FrameLayout) this.findCachedView(R.id.fl_check_area);
            checkArea.setActivated(newValue);
            Function2 checkedListener = this.checkedListener;
            if (checkedListener != null) {
                FrameLayout currentCheckArea = (FrameLayout) this.findCachedView(R.id.fl_check_area);
                Boolean activated = currentCheckArea.isActivated();
                // The listener gets the activated flag just set, which equals newValue.
                checkedListener.invoke(this, activated);
            }
        }

    }

    public final void setCheckedListener(Function2<? super SelectableItemLayout, ? super Boolean, Unit> listener) {
        this.checkedListener = listener;
    }


    public final void setLayoutID(int value) {
        // Ids of zero or below are ignored. Because inflate attaches to the container and then
        // returns the container itself, setLayoutView receives the container, which is why it
        // skips adding a value equal to the container.
        if (value > 0) {
            this.layoutId = value;
            FrameLayout container = (FrameLayout) this.findCachedView(R.id.fl_selectable_container);
            ViewGroup root = (ViewGroup) container;
            View inflated = LayoutInflater.from(this.getContext()).inflate(this.layoutId, root, true);
            this.setLayoutView(inflated);
        }

    }

    public final void setLayoutView(View value) {
        // Null and the current view are ignored. A view that already has a parent is only
        // recorded; a parentless one is added to the container at match_parent width and
        // wrap_content height.
        if (value != null && !Objects.equals(value, this.layoutView)) {
            this.layoutView = value;
            if (value.getParent() == null) {
                FrameLayout clContainer = (FrameLayout) this.findCachedView(R.id.fl_selectable_container);
                if (!Objects.equals(value, clContainer)) {
                    clContainer.addView(value, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }

    }

    /**
     * Sets the flag only, with no width refresh, scroll or animation; animateSelectable is the
     * path that also moves the content.
     */
    public final void setSelectable(boolean value) {
        this.selectable = value;
    }

    /**
     * The row's content (check area and container) comes from view_selectable_item.
     */
    public SelectableItemLayout(Context context) {
        super(context);
        // Attached to this row, so fl_check_area and fl_selectable_container become findable
        // through findCachedView.
        LayoutInflater.from(context).inflate(R.layout.view_selectable_item, this, true);
    }
}
