/*
 * Shows the third page of the SliderActivity pager. It reuses slide_fragment, sets the slide3 text
 * and image and, on a tablet, limits the content width. Becoming the current page calls back into
 * SliderActivity, which lights step_three and dims the other four steps.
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

public class SlideThree extends Fragment {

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

        text_slide.setText(R.string.slide3);
        image_slide.setImageDrawable(getResources().getDrawable(R.drawable.slide3));
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Tablet only: the width becomes display width /5*3, and the integer division drops the
        // remainder before the multiply (e.g. 1600/5=320, 320*3=960). The FrameLayout cast relies
        // on slide_content's parent in slide_fragment being a FrameLayout.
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
        // FragmentPagerAdapter calls this with true when the page becomes the primary item. The
        // call goes through the static SliderActivity.sliderActivity, which is set in
        // SliderActivity.onCreate.
        if (visible) {
            SliderActivity.sliderActivity.openSlideThree();
        }
    }

}
