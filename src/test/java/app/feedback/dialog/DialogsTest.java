/*
 * Robolectric tests of the feedback dialogs. BaseDialog's OK handler decides from its result
 * whether the dialog closes. LoadingPopup ignores a plain dismiss and closes once its callback's
 * work is done. RatingDialog closes on OK even when no market app can take the intent.
 */
package app.feedback.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quamevel.vpn.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void okHandlerReturningTrueKeepsTheDialogOpen() {
        BaseDialog dialog = new BaseDialog(activity);
        dialog.bodyText = "Log out?";
        Object[] result = {Boolean.TRUE};
        // The handler's result decides: TRUE keeps the dialog open, Unit closes it.
        dialog.setOkHandler(d -> result[0]);
        dialog.show();
        assertEquals("Log out?", ((TextView) dialog.findViewById(R.id.tv_dialog_body)).getText().toString());

        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(dialog.isShowing());
        result[0] = Unit.INSTANCE;
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingPopupShowsAndDismissesOnlyWhenAllowed() {
        // With a null callback the popup only shows and waits; adjustPadding shows it once the
        // main looper idles.
        LoadingPopup popup = new LoadingPopup(activity, null);
        popup.adjustPadding();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());

        // A plain dismiss is ignored; only dismissSafely(true) closes the popup.
        popup.dismiss();
        assertTrue(popup.isShowing());
        popup.dismissSafely(true);
        assertFalse(popup.isShowing());

        // Shown again after a layout, the content keeps its padding (not its position).
        View content = popup.getContentView();
        int padRight = content.getPaddingRight();
        popup.adjustPadding();
        assertEquals(padRight, content.getPaddingRight());
    }

    @Test
    public void ratingOkOnADeviceWithoutAMarketAppJustCloses() {
        // checkActivities(true) makes starting an activity that nothing handles throw, as on a
        // device with no market app, yet the dialog still closes.
        shadowOf(activity.getApplication()).checkActivities(true);
        RatingDialog dialog = new RatingDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingPopupClosesWhenItsWorkIsDone() throws Exception {
        CountDownLatch shown = new CountDownLatch(1);
        // evaluate returns at once, so the popup should close right after it reports being shown.
        LoadingPopup popup = new LoadingPopup(activity, new LoadingPopup.LoadingCallback() {
            public void onShown(LoadingPopup p) { shown.countDown(); }
            public Object evaluate(LoadingPopup p) { return Unit.INSTANCE; }
        });
        popup.adjustPadding();
        ShadowLooper.idleMainLooper();
        // This polls up to 50 times, 20 ms apart (about a second), idling the looper each time,
        // since the callback need not arrive on the first idle.
        for (int i = 0; i < 50 && shown.getCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shown.await(0, TimeUnit.SECONDS));
        assertFalse(popup.isShowing());
    }
}
