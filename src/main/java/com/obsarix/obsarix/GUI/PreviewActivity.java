/*
 * Acts as the launch screen. If the local store reports a logged-in user, onStart forwards to
 * MainActivity, passing on the page and pageID extras, and finishes this activity. Otherwise it
 * offers login and signup buttons, crossfades a looping slideshow of four images, and plays a
 * slide-down/slide-up sequence when the logo is tapped. A tablet check widens the bottom layout to
 * three fifths of the screen width.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.obsarix.obsarix.Slider.SliderActivity;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

	UserLocalStore userLocalStore;
	
	RelativeLayout bot_layout;

	ImageView image_preview;

	CardView btn_logo;
	
	String pageID = "";
	String page = "";
	
	/**
	 * Acts as a gate: false while the 800 ms logo sequence runs, so taps during it are ignored.
	 */
	boolean rotate_state = true;
	
	/**
	 * Static reference to the last created instance; the logo animations use it as their Context.
	 */
	public static PreviewActivity contextPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);

		userLocalStore = new UserLocalStore(this);

		contextPreview = this;
		
		Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("from", 0);
        }

		LinearLayout btn_login = (LinearLayout) findViewById(R.id.btn_login);

		LinearLayout btn_start = (LinearLayout) findViewById(R.id.btn_start);

		btn_login.setOnClickListener(this);

		btn_start.setOnClickListener(this);

		bot_layout = (RelativeLayout) findViewById(R.id.bot_layout);

		image_preview = (ImageView) findViewById(R.id.image_preview);

		btn_logo = (CardView) findViewById(R.id.btn_logo);

		btn_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Timeline after a tap: slide down at 0 ms, hide at 200, show and slide up at 400,
				// accept taps again at 800.
				if (rotate_state) {
					Animation animation = AnimationUtils.loadAnimation(contextPreview, R.anim.slide_down_anim);

					btn_logo.startAnimation(animation);

					rotate_state = false;

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_logo.setVisibility(View.GONE);
						}
					}, 200);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_logo.setVisibility(View.VISIBLE);

							final Animation animation = AnimationUtils.loadAnimation(contextPreview, R.anim.slide_up_anim);

							btn_logo.startAnimation(animation);
						}
					}, 400);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							rotate_state = true;
						}
					}, 800);

				}

			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		
		if(MyApplication.getInstance().isTablet(this)) {
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bot_layout.getLayoutParams();
			// Divides before multiplying, so the remainder is dropped. A width of 1280 gives 256 ×
			// 3 = 768, and 1001 gives 200 × 3 = 600.
			lp.width = 3 * (display.getWidth() / 5);
			bot_layout.setLayoutParams(lp);
			
		}

		int[] imgList = {R.drawable.preview5, R.drawable.preview1, R.drawable.preview2, R.drawable.preview3};

		// Starts at index 0 with forever set to true, so the slideshow runs from the first
		// drawable and keeps looping.
		animate(image_preview, imgList, 0, true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Read on every onStart, so extras from the current intent are the ones passed on; missing
		// keys leave null in page or pageID.
		Bundle extras = getIntent().getExtras();
        if(extras != null) {
            page = extras.getString("page");
            pageID = extras.getString("pageID");
        }
        
        if(authenticate()){
        	Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
            intent.putExtra("page", page);
            intent.putExtra("pageID", pageID);
			// Finishing right after starting MainActivity keeps this screen out of the back stack
			// once the user is logged in.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            
            PreviewActivity.this.finish();
        }
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_login:

				clickLogin();
				break;

			case R.id.btn_start:

				clickSignup();
				break;
		}
	}

	private boolean authenticate(){
        return userLocalStore.getUserLoggedIn();
    }

	public void clickLogin(){

		Intent intent = new Intent(PreviewActivity.this, LoginActivity.class);

		startActivity(intent);
	}

	public void clickSignup(){

		//signup
		Intent intent = new Intent(PreviewActivity.this, SliderActivity.class);

		startActivity(intent);
	}

	/**
	 * Plays one image's fade cycle, then calls itself from onAnimationEnd with the next index.
	 * With four images, index 3 has no successor (3 > 3 is false), so it wraps to 0 when forever
	 * is true, or stops otherwise.
	 */
	private void animate(final ImageView imageView,final  int images[],final int imageIndex,final boolean forever) {

		//imageView <-- The View which displays the images
		//images[] <-- Holds R references to the images to display
		//imageIndex <-- index of the first image to show in images[]
		//forever <-- If equals true then after the last image it starts all over again with the first image resulting in an infinite loop.

		int fadeInDuration = 500; // Configure time values here
		int timeBetween = 4500;
		int fadeOutDuration = 500;

		imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
		imageView.setImageResource(images[imageIndex]);

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeInDuration);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// The offset counts from the start of the set. The image is fully shown from 500 ms to
		// 4500 ms, then fades out over the next 500 ms.
		fadeOut.setStartOffset(timeBetween);
		fadeOut.setDuration(fadeOutDuration);

		// false means the fade-in and fade-out each keep their own interpolator instead of sharing
		// one.
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (images.length - 1 > imageIndex) {
					animate(imageView, images, imageIndex + 1, forever);
				} else {
					if (forever == true) {
						animate(imageView, images, 0, forever);  //Starts over with the first image
					}
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});}
}
