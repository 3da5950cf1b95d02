/*
 * Shows a web page in a full-screen WebView under a toolbar with an up arrow, and picks the title
 * from the integer extra "from" in the starting intent. onCreate sets up the toolbar, turns on
 * JavaScript, clears the WebView cache and only then loads the page, while the up arrow closes the
 * activity through onOptionsItemSelected.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsarix.obsarix.R;

public class WebViewActivity extends AppCompatActivity {
Toolbar mActionBarToolbar;
WebView web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        if(getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
          web_view=findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.clearCache(true);
        Intent i = getIntent();
        if (i != null){
            // The extra defaults to 0, so an intent without "from" gets the tutorial title, and a
            // value outside 0 to 3 sets no title and loads nothing.
            int from = i.getIntExtra("from", 0);
            if (from == 0) {
                setTitle(R.string.tutorial);
                web_view.loadUrl("https://www.google.com.ua/intl/ru/policies/terms/regional.html");
            }
            if (from == 1) {
                setTitle(R.string.term);
                web_view.loadUrl("https://www.google.com.ua/intl/ru/policies/terms/regional.html");
            }
            if (from == 2) {
                setTitle(R.string.privacy);
                web_view.loadUrl("https://www.google.com.ua/intl/ru/policies/terms/regional.html");
            }
            if (from == 3) {
                setTitle(R.string.licenses);
                web_view.loadUrl("https://www.google.com.ua/intl/ru/policies/terms/regional.html");
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the toolbar's up arrow, so finishing returns to the previous
        // screen, and every item still reaches the default handler.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
