package w6;

import android.app.Activity;
import android.view.View;

/** Closes the activity that shows the self-promotion ad. */
public final class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
