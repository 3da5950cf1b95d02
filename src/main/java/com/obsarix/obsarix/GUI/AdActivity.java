/*
 * Plays one of three clip addresses, picked at random, in a video view with media controls, muted
 * and without looping, and closes the screen when playback ends. Points are added through the main
 * fragment as soon as the screen is created, not when the clip finishes.
 */
package com.obsarix.obsarix.GUI;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarix.obsarix.R;

import java.util.ArrayList;
import java.util.Random;

public class AdActivity extends AppCompatActivity {

    VideoView mVideoView;
    ArrayList<String> urlLinks = new ArrayList<String>() {{
        add("https://video.example/360p/clip-one.mp4");
        add("https://video.example/360p/clip-two.mp4");
        add("https://video.example/360p/clip-three.mp4");
    }};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);

        final MediaController mec = new MediaController(this);
        mVideoView = findViewById(R.id.videoView);
        mec.setAnchorView(mVideoView);
        mVideoView.setMediaController(mec);

        // nextInt(3) gives 0, 1 or 2, matching the three entries in urlLinks; an added entry is
        // never picked unless this bound grows too.
        int index = new Random().nextInt(3);
        mVideoView.setVideoURI(Uri.parse(urlLinks.get(index)));
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //start without volume
                mp.setVolume(0,0);
                mp.setLooping(false);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AdActivity.this.finish();
            }
        });
        // Runs during onCreate, so points are credited even if the clip later fails or the screen
        // is closed early.
        MainFragment.mainFragment.addPoints();
    }
}
