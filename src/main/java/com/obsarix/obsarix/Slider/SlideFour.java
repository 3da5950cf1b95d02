/*
 * Shows the last page of the SliderActivity pager, built from slide_fragment_end. It renders the
 * HTML terms text with links that open in an in-app web view and shows the card that holds the
 * continue button. It also sizes the content for tablets, and on a button tap it starts
 * MainActivity and closes the slider. Like the other pages, setMenuVisibility tells SliderActivity
 * to light step_four when this page becomes current.
 */
package com.obsarix.obsarix.Slider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.R;
import com.thefinestartist.finestwebview.FinestWebView;

import java.net.InetAddress;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class SlideFour extends Fragment {

    SlideFour thisContext;
    View view;
    LinearLayout slide_content;
    TextView text_slide, text_term;
    CoordinatorLayout coordinatorLayout;
    ImageView image_slide;
    LinearLayout btn_slide;
    int marginButton;
    CardView cv_slide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisContext = this;
        view = inflater.inflate(R.layout.slide_fragment_end, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        text_term = (TextView) view.findViewById(R.id.text_term2);
        cv_slide = (CardView) view.findViewById(R.id.cv_slide);
        btn_slide = (LinearLayout) view.findViewById(R.id.btn_slide);
        slide_content = (LinearLayout) view.findViewById(R.id.slide_content);

        // Html.fromHtml turns the slide4_rule markup into styled text, and linkifyHtml then makes
        // its anchors clickable. A tap opens the URL in a FinestWebView and returns true, so no
        // other handler opens it. A long press also returns true, so it is consumed and does
        // nothing.
        text_term.setText(Html.fromHtml(getString(R.string.slide4_rule)));
        BetterLinkMovementMethod.linkifyHtml(text_term).setOnLinkClickListener((textView, url) -> {
            new FinestWebView.Builder(getActivity()).show(url);
            return true;
        }).setOnLinkLongClickListener((textView, url) -> true);
        // The card that holds btn_slide is shown only on this page.
        cv_slide.setVisibility(View.VISIBLE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Button margin relative to the display width
        marginButton = (int)(display.getWidth()*0.22);

        // The cast needs slide_content's parent in slide_fragment_end to be a LinearLayout, unlike
        // the FrameLayout in slide_fragment. The width is the display width /5*3 with integer
        // division first, so 1280 gives 768. marginButton is then taken from that width:
        // 768*0.22=168.96, truncated to 168.
        if (MyApplication.getInstance().isTablet(getActivity())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slide_content.getLayoutParams();
            layoutParams.width = display.getWidth()/5*3;
            slide_content.setLayoutParams(layoutParams);
            // Button margin relative to the narrowed content width
            marginButton = (int)((display.getWidth()/5*3)*0.22);
        }

        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task.
                // finishAffinity then ends this activity and those below it that share its
                // affinity, so pressing Back in MainActivity does not return to the slider.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }
        });

        return view;
    }

    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible){
        super.setMenuVisibility(visible);
        // The adapter also calls this with false when the page stops being current; only true
        // updates the indicator.
        if (visible) {
            SliderActivity.sliderActivity.openSlideFour();
        }
    }

    void clickAccept() {
        if (isInternetAvailable()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.not_internet), Toast.LENGTH_LONG).show();
        }
    }

}
