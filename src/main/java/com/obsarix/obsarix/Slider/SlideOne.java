/*
 * Shows the first page of the SliderActivity pager. onCreateView inflates the shared slide layout,
 * sets the slide1 text and image and, on tablets, narrows the content column. setMenuVisibility
 * tells SliderActivity to light step_one when the pager makes this page current.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.R;

public class SlideOne extends Fragment {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slide_fragment, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        text_slide = (TextView) view.findViewById(R.id.text_slide);
        image_slide = (ImageView) view.findViewById(R.id.image_slide);
        slide_content = (LinearLayout) view.findViewById(R.id.slide_content);

        text_slide.setText(R.string.slide1);
        image_slide.setImageDrawable(getResources().getDrawable(R.drawable.slide1));
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Tablets get a content width of three fifths of the display. The integer division happens
        // before the multiply, so 1280 gives 256*3=768 and 1282 also gives 768. The
        // FrameLayout.LayoutParams cast matches the parent of slide_content in slide_fragment.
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
        if (visible) {
            // Reached through the static activity reference, so SliderActivity.onCreate must
            // already have run. It is called when the adapter makes this page current, including
            // when the pager first shows position 0.
            SliderActivity.sliderActivity.openSlideOne();
        }
    }

}
