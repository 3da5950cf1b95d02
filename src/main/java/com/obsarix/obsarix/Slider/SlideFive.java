/*
 * Shows the fourth page of the SliderActivity pager. onCreateView inflates the shared slide
 * layout, fills its text and image from resources and, on tablets, narrows the content column.
 * setMenuVisibility reports the page to SliderActivity so that the step indicator follows the
 * pager.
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

public class SlideFive extends Fragment {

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

        text_slide.setText(R.string.slide4);
        image_slide.setImageDrawable(getResources().getDrawable(R.drawable.slide4));
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // On a tablet the content takes three fifths of the display width. The integer division
        // runs first, so a 1283-pixel display gives 1283/5=256 and then 256*3=768. The cast needs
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
        // FragmentPagerAdapter calls setMenuVisibility(true) on the page that becomes current, so
        // this lights step_five. It depends on SliderActivity.sliderActivity, which is set in
        // SliderActivity.onCreate.
        if (visible) {
            SliderActivity.sliderActivity.openSlideFive();
        }
    }

}
