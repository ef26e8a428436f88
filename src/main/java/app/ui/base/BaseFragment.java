/*
 * Abstract fragment base that inflates the layout given by getLayoutId and registers itself as an
 * event subscriber once its view exists, unregistering when the view is destroyed. It also passes
 * back presses, activity results and hidden-state changes down to its child fragments. Subclasses
 * supply the layout id, a page name used in log lines and initViews, and may override
 * onViewDestroyed as a teardown hook.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.event.bus.AddSubscriberTask;
import app.event.bus.RemoveSubscriberTask;
import app.lifecycle.AppContext;

import androidx.fragment.app.FragmentManager;
import app.json.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
    /**
     * Returns true when the press was consumed, first by popping this fragment's own child back
     * stack and otherwise by the first visible BaseFragment child that consumes it, which recurses
     * down the tree. Any exception yields false.
     */
    public boolean handleBackPressed() {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            if (childFragmentManager.getBackStackEntryCount() >= 1) {
                getChildFragmentManager().popBackStack();
                return true;
            }
            FragmentManager childFragmentManager2 = getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(childFragmentManager2, "childFragmentManager");
            for (Fragment fragment : childFragmentManager2.getFragments()) {
                Intrinsics.checkExpressionValueIsNotNull(fragment, "f");
                if (fragment.isVisible() && (fragment instanceof BaseFragment) && ((BaseFragment) fragment).handleBackPressed()) {
                    return true;
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only visible BaseFragment children receive the result; other children and hidden ones do
        // not, and errors are swallowed.
        if (!isDetached()) {
            try {
                FragmentManager childFragmentManager = getChildFragmentManager();
                Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
                for (Fragment fragment : childFragmentManager.getFragments()) {
                    Intrinsics.checkExpressionValueIsNotNull(fragment, "f");
                    if (fragment.isVisible() && (fragment instanceof BaseFragment)) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the end line logged in onViewCreated, so the two entries bracket view setup
        // under the page name.
        FileLogger.INSTANCE.logInfoMessage(getPageName() + " start");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        Intrinsics.checkParameterIsNotNull(this, "item");
        // Unregistering is posted to the handler, so it runs after this method returns;
        // onViewDestroyed is called only after the superclass has torn down the view.
        AppContext.Companion.getHandler().post(new RemoveSubscriberTask(this));
        super.onDestroyView();
        onViewDestroyed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            for (Fragment fragment : childFragmentManager.getFragments()) {
                // Unlike the other forwarding methods, every child is notified here, not only
                // visible BaseFragment ones.
                fragment.onHiddenChanged(hidden);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        Intrinsics.checkParameterIsNotNull(this, "item");
        // Registration is posted, so it takes effect after initViews and this method have returned
        // rather than before them.
        AppContext.Companion.getHandler().post(new AddSubscriberTask(this));
        initViews(view);
        FileLogger.INSTANCE.logInfoMessage(getPageName() + " end");
    }

    public abstract int getLayoutId();

    public abstract String getPageName();

    public abstract void initViews(View view);

    public void onViewDestroyed() {
    }
}
