// Stand-in for the Alerter library (com.tapadoo.alerter), used under Robolectric.
// It is not that library: show() adds a plain banner (icon, title, text) to the top of the
// activity's content and removes it after the duration, or on a tap when dismissable.
package com.tapadoo.alerter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class Alerter {

    private static final String TAG = "alerter_banner";

    private final Activity activity;
    private CharSequence title = "";
    private CharSequence text = "";
    private long duration = 3000;
    private int iconRes;
    private int backgroundColorRes;
    private boolean dismissable = true;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }

    /** Replaces any banner already shown in this activity. */
    public void show() {
        // The banner goes into the content view, or the decor view as a fallback, and appears and
        // vanishes with no animation, while the library adds its alert to the window's decor view
        // and slides it in and out.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        View old = parent.findViewWithTag(TAG);
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout banner = new LinearLayout(activity);
        banner.setTag(TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        // With no color set, the banner gets no background at all, while the library draws its own
        // default alert color.
        if (backgroundColorRes != 0) {
            banner.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        }
        ImageView icon = new ImageView(activity);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        banner.addView(icon, new LinearLayout.LayoutParams(2 * pad, 2 * pad));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPaddingRelative(pad, 0, 0, 0);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        TextView textView = new TextView(activity);
        textView.setText(text);
        texts.addView(titleView);
        texts.addView(textView);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        parent.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        Runnable remove = () -> {
            ViewGroup holder = (ViewGroup) banner.getParent();
            if (holder != null) {
                holder.removeView(banner);
            }
        };
        if (dismissable) {
            banner.setOnClickListener(v -> remove.run());
        }
        new Handler(Looper.getMainLooper()).postDelayed(remove, duration);
    }
}
