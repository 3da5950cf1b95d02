/*
 * Hosts the five slide fragments in a ViewPager below a row of five step indicator images.
 * onCreate builds the pager, sizes the top area from the display height, hides a welcome overlay
 * after three seconds and can open directly on the last page. When a slide becomes current it
 * calls back through the static sliderActivity field, and the matching openSlide method lights
 * that slide's step.
 */
package com.obsarix.obsarix.Slider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import java.util.ArrayList;
import java.util.List;

public class SliderActivity extends AppCompatActivity  {

    private ViewPager viewPager;
    UserLocalStore userLocalStore;
    int sizeCard;
    RelativeLayout lay_top;
    ImageView step_one, step_two, step_three, step_four, step_five;
    LinearLayout welcome_content;
    /**
     * Set in onCreate and cleared in onDestroy. It is non-null only while an instance exists,
     * which the slide fragments rely on.
     */
    public static SliderActivity sliderActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider_layout);
        sliderActivity = this;
        userLocalStore = new UserLocalStore(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps three pages on each side of the current one alive. With five pages only positions
        // 0 and 4 are four apart, so at most one page's view is dropped at a time.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        step_one = (ImageView) findViewById(R.id.step_one);
        step_two = (ImageView) findViewById(R.id.step_two);
        step_three = (ImageView) findViewById(R.id.step_three);
        step_five = (ImageView) findViewById(R.id.step_five);
        step_four = (ImageView) findViewById(R.id.step_four);
        welcome_content = (LinearLayout) findViewById(R.id.welcome_content);
        lay_top = (RelativeLayout) findViewById(R.id.lay_top);

        // Change height swipe view on display height
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lay_top.getLayoutParams();
        // Half the display height less 20 pixels, so 1920 gives 940. The cast needs lay_top's
        // parent to be a LinearLayout.
        layoutParams.height = display.getHeight()/2-20;
        lay_top.setLayoutParams(layoutParams);

        // The Handler is bound to this thread's looper, so the overlay is hidden on the UI thread
        // about 3000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                welcome_content.setVisibility(View.GONE);
            }
        }, 3000);

        Intent activityThatCalled = getIntent();
        if (activityThatCalled != null) {
            // "from" defaults to 0. Only 1 jumps to position 4, the SlideFour page added last; any
            // other value stays on the first page.
            int from = activityThatCalled.getIntExtra("from", 0);
            if (from == 1) {
                viewPager.setCurrentItem(4);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, so a newer instance that has already
        // replaced it keeps its reference.
        if (sliderActivity == this) {
            sliderActivity = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Each openSlide method gives its own step the step drawable and the other four step_select.
     * SlideFive sits at position 3 and lights step_five; SlideFour sits at position 4 and lights
     * step_four.
     */
    public void openSlideOne(){
        step_one.setImageDrawable(getResources().getDrawable(R.drawable.step));
        step_two.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_three.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_five.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_four.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
    }

    public void openSlideTwo(){
        step_one.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_two.setImageDrawable(getResources().getDrawable(R.drawable.step));
        step_three.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_five.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_four.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
    }

    public void openSlideThree(){
        step_one.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_two.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_three.setImageDrawable(getResources().getDrawable(R.drawable.step));
        step_five.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_four.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
    }

    public void openSlideFive(){
        step_one.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_two.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_three.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_five.setImageDrawable(getResources().getDrawable(R.drawable.step));
        step_four.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
    }

    public void openSlideFour(){
        step_one.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_two.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_three.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_five.setImageDrawable(getResources().getDrawable(R.drawable.step_select));
        step_four.setImageDrawable(getResources().getDrawable(R.drawable.step));
    }

    private void setupViewPager(ViewPager viewPager) {

        // The add order fixes the pager positions 0 to 4.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SlideOne(), "SlideOne");
        adapter.addFragment(new SlideTwo(), "SlideTwo");
        adapter.addFragment(new SlideThree(), "SlideThree");
        adapter.addFragment(new SlideFive(), "SlideFive");
        adapter.addFragment(new SlideFour(), "SlideFour");
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles are held in two parallel lists indexed by position.
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
     * position, so after the activity is recreated the restored fragments are used instead of
     * these new ones.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page has a title, so the stored titles are never shown.
            return null;
        }
    }

}
