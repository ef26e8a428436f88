/*
 * Locks exchanges on a DragGridView while an animation runs. When the animation ends, it sets the
 * adapter's selectedPosition to the drag index, rebinds children from fromPosition up to
 * toPosition, and releases the lock.
 */
package app.list.animation;

import android.view.View;
import android.view.animation.Animation;

import app.ui.list.adapter.BaseDataAdapter;

//动画之后的执行(向前)
public final class ForwardAnimationListener implements Animation.AnimationListener {
    public final DragGridView dragGridView;
    public final int fromPosition;
    public final int toPosition;

    @Override
    public void onAnimationEnd(Animation animation) {
        DragGridView gridView = this.dragGridView;
        BaseDataAdapter adapter = gridView.dragAdapter;
        if (adapter != null) {
            adapter.selectedPosition = gridView.dragIndex;
            int position = this.fromPosition;
            int end = this.toPosition;
            // Counts upward with both ends inclusive: from 2 to 5 rebinds 2, 3, 4 and 5. When
            // fromPosition is above toPosition, nothing is rebound.
            if (position <= end) {
                while (true) {
                    View view = gridView.getChildAt(position);
                    // A position with no child view is skipped.
                    if (view != null) {
                        adapter.getView(position, view, gridView);
                    }
                    if (position == end) {
                        break;
                    }

                    ++position;
                }
            }
        }
        // Released even without an adapter, so further exchanges are not blocked.
        gridView.lockExchange = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.dragGridView.lockExchange = true;
    }

    public ForwardAnimationListener (DragGridView dragGridView, int fromPosition, int toPosition) {
        this.dragGridView = dragGridView;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }
}
