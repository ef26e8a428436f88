/*
 * Bottom-anchored, full-width dialog that subclasses configure by filling its public fields and
 * handlers before calling show(). The constructor inflates the shared layout, styles it and
 * installs default OK and Cancel labels. Each label's click listener calls the current okHandler
 * or cancelHandler, then dismisses unless that handler returned Boolean.TRUE. show() reads title,
 * okText, cancelText, contentView and bodyText when it runs, so later changes to those fields
 * appear only if show() runs again.
 */
package app.feedback.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;

import com.quamevel.kutogroup.view.KTViewScroll;
import com.quamevel.vpn.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressLint("InflateParams")
public  class BaseDialog extends Dialog {


    /**
     * The activity is both the dialog's context and the value kept in the activity field, so
     * subclasses can start activities from it.
     */
    public BaseDialog (Activity activity) {
        super (activity, R.style.KTDialogStyle);
        this.activity = activity;

        final class DismissAction extends Lambda implements Function1 {
            DismissAction () {
                super (1);
            }

            @Override
            public Object invoke (Object o) {
                BaseDialog.this.dismiss ();
                return Unit.INSTANCE;
            }
        }
        // All three handlers start as this one action, so a dialog that supplies no handler closes
        // on any button.
        dismissAction = new DismissAction ();
        cancelHandler = dismissAction;
        okHandler = dismissAction;
         neutralHandler = dismissAction;

        // Inflated with no parent; setContentView must run before the layout params are read
        // below, because it attaches the root with parameters that can then be edited.
        View rootView = LayoutInflater.from (activity).inflate (R.layout.dialog_main, null);
        setContentView (rootView);

        ViewGroup.LayoutParams params = rootView.getLayoutParams ();
        // Width is forced to the full screen width in pixels, so the dialog spans the display from
        // edge to edge whatever width the style gives.
        params.width = AppContext.Companion.getContext().getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams (params);

        // getWindow() can return null, so the window settings are applied only when a window
        // exists.
        Window window = getWindow ();
        if (window != null) {
            window.setGravity (Gravity.BOTTOM);
            window.setWindowAnimations (R.style.KTDialogAnim);
            // Resize lets the window shrink above a keyboard, while the always-hidden state keeps
            // the keyboard from opening by itself when the dialog appears.
            window.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        }

        ResourceUtils res = ResourceUtils.INSTANCE;
        // Calling the setters rather than assigning the fields also makes both buttons visible and
        // wires their click listeners; subclasses may replace these texts later.
        setOkText (res.getString (R.string.str_global_ok));
        setCancelText (res.getString (R.string.str_global_cancel));

        // The centre label is cleared and hidden, and no other code in this class shows it again.
        TextView tv_dialog_center = findViewById (R.id.tv_dialog_center);
        tv_dialog_center.setText (null);
        tv_dialog_center.setVisibility (View.GONE);
        ((LinearLayout) findViewById (R.id.ly_dialog_root)).setBackground (res.getTintedDrawable (R.drawable.drawable_dialog_bg, -1));
        findViewById (R.id.v_dialog_title_divider).setBackground (res.getTintedDrawable (R.color.color_divider_color, -1));
        ((TextView) findViewById (R.id.tv_dialog_title)).setTextColor (res.getColor (R.color.color_dialog_text_default));
        ((TextView) findViewById (R.id.tv_dialog_center)).setTextColor (res.getColor (R.color.color_dialog_text_default));
        ((TextView) findViewById (R.id.tv_dialog_cancel)).setTextColor (res.getColor (R.color.color_dialog_text_default));
        // Only the body label is null-checked; the other lookups expect the layout to contain
        // those views.
        TextView tv_dialog_body = findViewById (R.id.tv_dialog_body);
        if (tv_dialog_body != null) {
            tv_dialog_body.setTextColor (res.getColor (R.color.color_dialog_text_default));
        }
        ((TextView) findViewById (R.id.tv_dialog_ok)).setTextColor (res.getColor (R.color.color_dialog_text_light));

    }

    /**
     * Closes the dialog; the button listeners call it whenever a handler's result is not
     * Boolean.TRUE.
     */
    public final Function1<BaseDialog, Object> dismissAction;

    /**
     * These fields are read by show(): the title and the button texts decide what is displayed,
     * and contentView takes precedence over bodyText.
     */
    public String title;
    public String okText;
    public String bodyText;
    public String cancelText;
    public View contentView;
    public final Activity activity;

    // a handler that returns TRUE keeps the dialog open
    public Function1<? super BaseDialog, ? extends Object> cancelHandler;
    public Function1<? super BaseDialog, ? extends Object> okHandler;
    public Function1<? super BaseDialog, ? extends Object> neutralHandler;

    /**
     * A null text hides the button and installs no listener; any non-null text, even an empty one,
     * makes it visible.
     */
    public final void setCancelText (String text) {

        cancelText = text;
        TextView t = findViewById (R.id.tv_dialog_cancel);
        t.setText (text);
        t.setVisibility ((text == null) ? View.GONE : View.VISIBLE);
        if (text == null) {
            return;
        }
        t.setOnClickListener (new View.OnClickListener () {
            @Override
            public final void onClick (View v) {
                // The handler field is read at click time, so a handler assigned after this setter
                // still runs; results such as Unit or Boolean.FALSE lead to dismissal.
                if (!Intrinsics.areEqual (BaseDialog.this.cancelHandler.invoke (BaseDialog.this), Boolean.TRUE)) {
                    BaseDialog.this.dismissAction.invoke (BaseDialog.this);
                }
            }
        });

    }

    /**
     * Follows the same rules as setCancelText: a null text hides the OK button and leaves it
     * without a listener.
     */
    public final void setOkText (String text) {

        okText = text;
        TextView t = findViewById (R.id.tv_dialog_ok);
        t.setText (text);
        t.setVisibility ((text == null) ? View.GONE : View.VISIBLE);
        if (text == null) {
            return;
        }
        t.setOnClickListener (new View.OnClickListener () {
            @Override
            public final void onClick (View v) {
                if (!Intrinsics.areEqual (BaseDialog.this.okHandler.invoke (BaseDialog.this), Boolean.TRUE)) {
                    BaseDialog.this.dismissAction.invoke (BaseDialog.this);
                }
            }
        });

    }

    /**
     * Only replaces the field; the OK listener picks up the new handler on its next click.
     */
    public final void setOkHandler (Function1<? super BaseDialog, ? extends Object> handler) {
        okHandler = handler;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged (hasFocus);
    }

    @Override
    public void show () {

        // A null title leaves the title view as the layout defines it.
        String it = title;
        if (it != null) {
            TextView t = findViewById (R.id.tv_dialog_title);
            t.setVisibility (View.VISIBLE);
            t.setText (it);
        }

        // hide the button bar when neither button has text
        if ((okText == null || okText.isEmpty ()) && (cancelText == null || cancelText.isEmpty ())) {
            ((LinearLayout) findViewById (R.id.ly_dialog_bottom_bar)).setVisibility (View.GONE);
        }
        // Only one content source is used: a custom view replaces the container's children,
        // filling its width and wrapping its height; otherwise bodyText goes into the body label;
        // with neither, the container is hidden.
        if (contentView != null) {
            ((KTViewScroll) findViewById (R.id.fl_custom_container)).removeAllViews ();
            ((KTViewScroll) findViewById (R.id.fl_custom_container)).addView (contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (bodyText != null) {
            ((TextView) findViewById (R.id.tv_dialog_body)).setText (bodyText);
        } else {
            findViewById (R.id.fl_custom_container).setVisibility (View.GONE);
        }

        // The platform show() runs last, so the dialog appears with all of the settings above
        // already applied.
        super.show ();
    }

}
