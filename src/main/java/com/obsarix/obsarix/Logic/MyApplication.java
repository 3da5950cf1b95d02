/*
 * Application subclass that installs the EmojiOne provider in its constructor and offers shared
 * helpers: two connectivity checks, a tablet test and a dialog for earning points by watching an
 * ad. getInstance builds its own object on first use. The constructor never stores itself in
 * mInstance, so that object is not the one the platform creates for the app. isInternetAvailable
 * resolves a host name within three seconds, while isInternet fetches a fixed ping page and
 * accepts only the body "OK".
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.R;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyApplication extends MultiDexApplication {
    public String URL = "http://192.168.1.162:8080";
    public String session_id = "";
    private static MyApplication mInstance= null;


    public MyApplication(){
        EmojiManager.install(new EmojiOneProvider());
    }
    public static synchronized MyApplication getInstance(){
        if(null == mInstance){
            mInstance = new MyApplication();
        }
        return mInstance;
    }

    /**
     * Returns true once the lookup yields an address in time; an unknown host, a timeout or any
     * other exception ends in the catch and gives false.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = lookUp("www.google.com");
            if (ipAddr.equals("")) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Resolves the host on a worker thread, as Android refuses network calls on the main thread,
     * and waits at most three seconds, so that a slow network does not freeze the screen that
     * asks; a lookup that takes longer throws.
     */
    public static InetAddress lookUp(final String host) throws Exception {
        FutureTask<InetAddress> lookup = new FutureTask<>(() -> InetAddress.getByName(host));
        // Starts a new thread on each call; a timed-out get does not stop it, so the lookup still
        // runs to its end in the background.
        new Thread(lookup).start();
        return lookup.get(3, TimeUnit.SECONDS);
    }
    /**
     * Sends a blocking GET on the calling thread. On the Android main thread this throws
     * NetworkOnMainThreadException, which neither catch handles.
     */
    public boolean isInternet()
    {
        String result = "";
        try{
            HttpClient httpclient = new DefaultHttpClient(); //initiate httpclient
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI("https://ping-host.example/ping/"));
            HttpResponse response = httpclient.execute(httpGet);
            if (response != null && response.getEntity() != null) {
                result = EntityUtils.toString(response.getEntity());
            }
        }
        catch(IOException e){ // catch connection exception
            e.printStackTrace();
            // connection failed
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Only an exact body of OK counts. A failed request leaves result empty, and that or any
        // other reply text gives false.
        if(result.equals("OK"))
        {return true;}
        else
        {return false;}
    }
    public boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so the LARGE and XLARGE size classes count as
        // tablets while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows a dialog for getting points. The first row states how many tickets an ad gives, read
     * from the stored Points, and the second row is marked not available.
     */
    public void IncBalance(final Context context)
    {
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final Points currentPoints = userLocalStore.getPointsData();
        final Dialog dialogBoost = new Dialog(context);
        dialogBoost.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBoost.setContentView(R.layout.dialog_method);
        TextView textDialog2 = (TextView) dialogBoost.findViewById(R.id.text_dialog2);
        TextView textDialog3 = (TextView) dialogBoost.findViewById(R.id.text_dialog3);
        textDialog2.setText(context.getResources().getString(R.string.view_ad)+" (+"+String.valueOf(currentPoints.advertisement)+" "+context.getResources().getString(R.string.tickets)+")");
        textDialog3.setText(context.getResources().getString(R.string.buy_cp)+" (not available)");
        dialogBoost.show();
        RelativeLayout buttonDialogBoost1 = (RelativeLayout) dialogBoost.findViewById(R.id.btn_view_ad);
        buttonDialogBoost1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup can block this click for up to three seconds before either the ad or
                // the no-internet message appears.
                if(isInternetAvailable())
                    MainActivity.contextMainActivity.UnityShow();
                else
                    MainActivity.contextMainActivity.NotInternetMess();
                dialogBoost.dismiss();
            }
        });
        RelativeLayout buttonDialogBoost2 = (RelativeLayout) dialogBoost.findViewById(R.id.btn_buy_cp);
        buttonDialogBoost2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy option only closes the dialog.
                dialogBoost.dismiss();
            }
        });
    }

}
