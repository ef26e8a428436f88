/*
 * Rating prompt built on BaseDialog. Its own layout becomes the content, and the label shows whole
 * days since first launch; for example, 36 hours elapsed gives 1, because the division truncates.
 * OK runs the store-opening action and Cancel runs the logging action.
 */
package app.feedback.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.device.ResourceUtils;

import com.quamevel.vpn.R;

/**
 * 五星评价的dialog
 */
public final class RatingDialog extends BaseDialog {

    public final View rootView;
    public final TextView labelView;

    public RatingDialog (Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        super ((Activity) context);
        rootView = LayoutInflater.from (context).inflate (R.layout.dialog_five_star,null);
        ResourceUtils res = ResourceUtils.INSTANCE;
        ((ImageView) rootView.findViewById (R.id.iv_five_star_face)).setImageDrawable (res.getTintedDrawable (R.drawable.ic_face_happy, R.color.color_dialog_text_default));

        labelView = rootView.findViewById (R.id.tv_five_star_label);
        labelView.setTextColor (res.getColor (R.color.color_dialog_text_default));

        contentView = rootView;
        setCancelText (res.getString (R.string.str_global_cancel));

        // days since the first launch
        labelView.setText (res.getFormattedString (R.string.str_global_five_star,
                (System.currentTimeMillis () - AppConfig.instance.getFirstOpenTime ()) / (3600L * 24 * 1000)
        ));
        setOkHandler (RatingAction.okAction);
        cancelHandler = RatingAction.cancelAction;
        // Back presses and outside taps cannot close this dialog; only the buttons can.
        setCancelable (false);
    }
}
