// Stand-in for com.adroitandroid.chipcloud.ChipCloud (ChipCloud library, not served): a FlowLayout of one
// selectable chip per label; a tap toggles a chip between the selected and deselected colours and tells the
// ChipListener, and setSelectedChip(index) selects a chip and tells the listener too. Set it up with Configure.
package com.adroitandroid.chipcloud;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ChipCloud extends FlowLayout {

    public enum Mode { SINGLE, MULTI }

    private int selectedColor = Color.parseColor("#3F51B5");
    private int selectedFontColor = Color.WHITE;
    private int deselectedColor = Color.parseColor("#E0E0E0");
    private int deselectedFontColor = Color.parseColor("#333333");
    private int selectTransitionMS = 750;
    private int deselectTransitionMS = 500;
    private Mode mode = Mode.SINGLE;
    private boolean allCaps;
    private int textSize;
    private ChipListener chipListener;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds one deselected chip per label, after the chips already there. */
    public void addChips(String[] labels) {
        for (String label : labels) {
            addChip(label);
        }
    }

    /** Selects the chip at index and tells the listener; in SINGLE mode the other chips are deselected. */
    public void setSelectedChip(int index) {
        View chip = getChildAt(index);
        if (chip == null) {
            return;
        }
        if (mode == Mode.SINGLE) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index && getChildAt(i).isSelected()) {
                    setChipSelected((TextView) getChildAt(i), false);
                    if (chipListener != null) {
                        chipListener.chipDeselected(i);
                    }
                }
            }
        }
        setChipSelected((TextView) chip, true);
        if (chipListener != null) {
            chipListener.chipSelected(index);
        }
    }

    private void addChip(String label) {
        float density = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setAllCaps(allCaps);
        chip.setGravity(android.view.Gravity.CENTER);
        chip.setSingleLine(true);
        if (textSize > 0) {
            chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        chip.setPadding(Math.round(12 * density), Math.round(6 * density),
                Math.round(12 * density), Math.round(6 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(50 * density);
        background.setColor(deselectedColor);
        chip.setBackground(background);
        chip.setTextColor(deselectedFontColor);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (v.isSelected()) {
                    setChipSelected((TextView) v, false);
                    if (chipListener != null) {
                        chipListener.chipDeselected(index);
                    }
                } else {
                    setSelectedChip(index);
                }
            }
        });
        addView(chip);
    }

    private void setChipSelected(TextView chip, boolean selected) {
        chip.setSelected(selected);
        chip.setTextColor(selected ? selectedFontColor : deselectedFontColor);
        final GradientDrawable background = (GradientDrawable) chip.getBackground();
        int from = selected ? deselectedColor : selectedColor;
        int to = selected ? selectedColor : deselectedColor;
        int duration = selected ? selectTransitionMS : deselectTransitionMS;
        if (duration <= 0) {
            background.setColor(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Sets up a ChipCloud; build() applies the settings and replaces its chips with the labels. */
    public static class Configure {

        private ChipCloud chipCloud;
        private Integer selectedColor;
        private Integer selectedFontColor;
        private Integer deselectedColor;
        private Integer deselectedFontColor;
        private Integer selectTransitionMS;
        private Integer deselectTransitionMS;
        private String[] labels;
        private Mode mode;
        private Boolean allCaps;
        private FlowLayout.Gravity gravity;
        private Integer textSize;
        private Integer verticalSpacing;
        private Integer minHorizontalSpacing;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure selectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Configure selectedFontColor(int selectedFontColor) {
            this.selectedFontColor = selectedFontColor;
            return this;
        }

        public Configure deselectedColor(int deselectedColor) {
            this.deselectedColor = deselectedColor;
            return this;
        }

        public Configure deselectedFontColor(int deselectedFontColor) {
            this.deselectedFontColor = deselectedFontColor;
            return this;
        }

        public Configure selectTransitionMS(int selectTransitionMS) {
            this.selectTransitionMS = selectTransitionMS;
            return this;
        }

        public Configure deselectTransitionMS(int deselectTransitionMS) {
            this.deselectTransitionMS = deselectTransitionMS;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Text size in pixels. */
        public Configure textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Configure verticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Configure minHorizontalSpacing(int minHorizontalSpacing) {
            this.minHorizontalSpacing = minHorizontalSpacing;
            return this;
        }

        public Configure chipListener(ChipListener chipListener) {
            this.chipListener = chipListener;
            return this;
        }

        public void build() {
            ChipCloud cloud = chipCloud;
            if (selectedColor != null) cloud.selectedColor = selectedColor;
            if (selectedFontColor != null) cloud.selectedFontColor = selectedFontColor;
            if (deselectedColor != null) cloud.deselectedColor = deselectedColor;
            if (deselectedFontColor != null) cloud.deselectedFontColor = deselectedFontColor;
            if (selectTransitionMS != null) cloud.selectTransitionMS = selectTransitionMS;
            if (deselectTransitionMS != null) cloud.deselectTransitionMS = deselectTransitionMS;
            if (mode != null) cloud.mode = mode;
            if (allCaps != null) cloud.allCaps = allCaps;
            if (gravity != null) cloud.setGravity(gravity);
            if (textSize != null) cloud.textSize = textSize;
            if (verticalSpacing != null) cloud.setVerticalSpacing(verticalSpacing);
            if (minHorizontalSpacing != null) cloud.setMinimumHorizontalSpacing(minHorizontalSpacing);
            if (chipListener != null) cloud.chipListener = chipListener;
            if (labels != null) {
                cloud.removeAllViews();
                cloud.addChips(labels);
            }
        }
    }
}
