package standin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for what the ad SDKs (AdMob, Audience Network) show and how they answer a load: shared
 * by their stand-ins. A load is answered later on the main looper; an ad unit id that is empty or
 * contains "fail" gets no ad. An ad is a solid block with the word "Ad"; a full-screen ad is the
 * activity {@link Screen}, closed by its Close button or Back.
 */
public final class PlaceholderAd {
    private static final SparseArray<Events> shown = new SparseArray<>();
    private static int lastId;

    private PlaceholderAd() {
    }

    /** What a full-screen ad tells the ad object that showed it. */
    public interface Events {
        void shown();

        void clicked();

        void closed();
    }

    /** Answers a load later, on the main looper. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** True when no ad is to be had for this ad unit id. */
    public static boolean fails(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("fail");
    }

    public static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The ad itself: the word "Ad" in white on a solid colour. */
    public static TextView view(Context context, int colour, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colour);
        view.setOnClickListener(onClick);
        return view;
    }

    /** Opens a full-screen ad over the app; events may be null. */
    public static void showFullScreen(Context context, int colour, Events events) {
        int id = ++lastId;
        if (events != null) {
            shown.put(id, events);
        }
        Intent intent = new Intent(context, Screen.class).putExtra("id", id).putExtra("colour", colour);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The full-screen ad. */
    public static final class Screen extends Activity {
        private Events events;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int id = getIntent().getIntExtra("id", 0);
            events = shown.get(id);
            FrameLayout root = new FrameLayout(this);
            root.addView(view(this, getIntent().getIntExtra("colour", Color.DKGRAY), v -> {
                if (events != null) {
                    events.clicked();
                }
            }));
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setContentView(root);
            if (events != null && savedInstanceState == null) {
                events.shown();
            }
        }

        @Override
        public void finish() {
            super.finish();
            Events closing = events;
            events = null;
            shown.remove(getIntent().getIntExtra("id", 0));
            if (closing != null) {
                closing.closed();
            }
        }
    }
}
