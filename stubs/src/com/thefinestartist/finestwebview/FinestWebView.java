// Stand-in for com.thefinestartist.finestwebview.FinestWebView (artifact com.thefinestartist:finestwebview,
// not served): Builder.show(url) opens the URL on the phone with an ACTION_VIEW intent.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FinestWebView {

    public static class Builder {

        private final Context context;
        private boolean showMenuOpenWith;

        public Builder(Context context) {
            this.context = context;
        }

        /** Kept for the callers; the URL always opens in the phone's own viewer. */
        public Builder showMenuOpenWith(boolean showMenuOpenWith) {
            this.showMenuOpenWith = showMenuOpenWith;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("FinestWebView", "No activity opens " + url, e);
            }
        }
    }
}
