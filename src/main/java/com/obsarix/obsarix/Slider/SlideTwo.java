/*
 * Shows the second page of the SliderActivity pager. It inflates slide_fragment, sets the slide2
 * text and image, and on a tablet shrinks the content column. When the pager makes it current, it
 * asks SliderActivity to light step_two.
 */
package com.obsarix.obsarix.Slider;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.R;

public class SlideTwo extends Fragment {

    View view;
    CoordinatorLayout coordinatorLayout;
    TextView text_slide;
    ImageView image_slide;
    LinearLayout slide_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.slide_fragment, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        text_slide = (TextView) view.findViewById(R.id.text_slide);
        image_slide = (ImageView) view.findViewById(R.id.image_slide);
        slide_content = (LinearLayout) view.findViewById(R.id.slide_content);

        text_slide.setText(R.string.slide2);
        image_slide.setImageDrawable(getResources().getDrawable(R.drawable.slide2));
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // On a tablet the content is sized to three fifths of the display width. Integer division
        // comes first, so 1200 gives 240*3=720. The cast to FrameLayout.LayoutParams requires
        // slide_content's parent in slide_fragment to be a FrameLayout.
        if (MyApplication.getInstance().isTablet(getActivity())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slide_content.getLayoutParams();
            layoutParams.width = display.getWidth()/5*3;
            slide_content.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible){
        super.setMenuVisibility(visible);
        // Only the true case matters here. The adapter calls this when the page becomes current,
        // and the call reaches the activity through the static field set in
        // SliderActivity.onCreate.
        if (visible) {
            SliderActivity.sliderActivity.openSlideTwo();
        }
    }

}
