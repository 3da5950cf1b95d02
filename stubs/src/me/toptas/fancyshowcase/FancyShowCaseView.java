// Stand-in for me.toptas.fancyshowcase.FancyShowCaseView (FancyShowCaseView library, not served): show() lays
// a full-screen overlay over the activity's content, in the background colour with a clear circle on the
// focused view or position and the title text in the given style; a tap removes it and calls onDismiss.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public class FancyShowCaseView extends FrameLayout {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#CC000000");

    private final Activity activity;
    private final View focusView;
    private final int focusX;
    private final int focusY;
    private final int focusRadius;
    private final double focusCircleRadiusFactor;
    private final DismissListener dismissListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusX = builder.focusX;
        focusY = builder.focusY;
        focusRadius = builder.focusRadius;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        dismissListener = builder.dismissListener;
        paint.setColor(builder.backgroundColor);
        path.setFillType(Path.FillType.EVEN_ODD);
        setWillNotDraw(false);

        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        if (builder.titleStyle != 0) {
            TextViewCompat.setTextAppearance(titleView, builder.titleStyle);
        }
        titleView.setText(builder.title);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.titleGravity);
        int margin = Math.round(24 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(titleView, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            }
        });
    }

    /** Adds the overlay on top of the activity's content. */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Removes the overlay without telling the listener. */
    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.getWidth() > 0) {
            focusView.getLocationInWindow(location);
            getLocationInWindow(ownLocation);
            float cx = location[0] - ownLocation[0] + focusView.getWidth() / 2f;
            float cy = location[1] - ownLocation[1] + focusView.getHeight() / 2f;
            float radius = (float) (Math.hypot(focusView.getWidth(), focusView.getHeight()) / 2 * focusCircleRadiusFactor);
            if (radius > 0) {
                path.addCircle(cx, cy, radius, Path.Direction.CW);
            }
        } else if (focusRadius > 0) {
            path.addCircle(focusX, focusY, (float) (focusRadius * focusCircleRadiusFactor), Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public static class Builder {

        private final Activity activity;
        private View focusView;
        private int focusX;
        private int focusY;
        private int focusRadius;
        private double focusCircleRadiusFactor = 1;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER;
        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        private DismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            focusX = x;
            focusY = y;
            focusRadius = radius;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleStyle(int style, int titleGravity) {
            titleStyle = style;
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder focusCircleRadiusFactor(double focusCircleRadiusFactor) {
            this.focusCircleRadiusFactor = focusCircleRadiusFactor;
            return this;
        }

        /** The stand-in never animates the focus circle. */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder dismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
