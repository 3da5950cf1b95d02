/*
 * Runs the password-recovery screen. The user types an email and taps the toolbar action.
 * onOptionsItemSelected checks the field is non-empty, shows a loading overlay, hides the keyboard
 * and calls RequestRecovery. That method posts an asynchronous request and handles the reply.
 * Success replaces the text and hides both the input and the action. An "access_denied" error
 * shows a dialog. Other errors go to ErrorHandler, which can trigger a retry; anything else ends
 * with the overlay hidden and a toast.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecoveryActivity extends AppCompatActivity {

	/**
	 * Self-reference used as the Context inside the anonymous Retrofit callbacks and dialogs.
	 */
	RecoveryActivity recoveryActivity;
	Toolbar mActionBarToolbar;
	TextInputEditText email;
	TextInputLayout etEmailLayout;
	TextView textView;
	LinearLayout progress_load_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recovery_layout);
		
		recoveryActivity = this;
		
		mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

		setSupportActionBar(mActionBarToolbar);
		
		email = (TextInputEditText)findViewById(R.id.editEmail);
		etEmailLayout = (TextInputLayout)findViewById(R.id.etEmailLayout);
		textView = (TextView)findViewById(R.id.textView);
		progress_load_layout = (LinearLayout) findViewById(R.id.progress_load_layout);
		// The overlay stays hidden until a request is sent, and every non-retry outcome hides it
		// again.
		progress_load_layout.setVisibility(View.GONE);
		
		if(getSupportActionBar() != null){
	    	 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	 getSupportActionBar().setDisplayShowHomeEnabled(true);
	     }
	     
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_recover, menu);
	    return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
     switch (item.getItemId()) {
         case android.R.id.home:
         	
         	finish();
             break;
         case R.id.action_start:
     			
        	 	// Only emptiness is checked; any non-empty text is sent. Both branches return
        	 	// true, so the action is consumed either way.
        	 	if(email.getText().length() > 0){
        	 		
        	 		progress_load_layout.setVisibility(View.VISIBLE);
        	 		
	     			InputMethodManager imm = (InputMethodManager)recoveryActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	     			imm.hideSoftInputFromWindow(recoveryActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	     	         	 
	     			// The menu item is passed along so the success handler can hide it, which
	     			// stops the same address from being submitted again.
	     			RequestRecovery(item);
         	 	}
         	 	else{
         	 		final Dialog dialog = new Dialog(recoveryActivity);
          		     
  	                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	                dialog.setContentView(R.layout.dialog_notice);
  	                final TextView text_notice = (TextView)dialog.findViewById(R.id.text_notice);
  	                text_notice.setText(R.string.not_all_data);
  	                
  	                dialog.show();
         	 	}
         	 	
             return true;
         default:
        	 
        	 break;
     }
         
     // Reached for the home button after finish() and for unknown items.
     return super.onOptionsItemSelected(item);
    }
	
	void RequestRecovery(final MenuItem item){
		
		ServiceApi apiService = RetrofitConnector.getInstance().getServiceApi(0);
		
		final Random r = new Random();
        // nextInt(999991) returns 0 to 999990, so the id is 10 to 1000000; a retry picks a new
        // one.
        final String requestID = String.valueOf(r.nextInt(999991) + 10);
		
		// Sends the method "request_password_recovery" with the request id and the typed email
		// through the loginUser endpoint, so the reply is parsed as ResBodyLogin.
		Call<ResBodyLogin> call = apiService.loginUser(new PostBody("2.0", "request_password_recovery", requestID, email.getText().toString()));

		call.enqueue(new Callback<ResBodyLogin>() {
			@Override
			public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
				
				try {
					// A non-null result counts as success; its content is not read.
					if(response.body().result != null){
						
						progress_load_layout.setVisibility(View.GONE);
    					
						textView.setText(getResources().getString(R.string.forgot_success));
    					
						item.setVisible(false);
						
						etEmailLayout.setVisibility(View.GONE);
						
					} else if(response.body().error != null){
						
						// This exact error string gets its own dialog; any other error value falls
						// through to ErrorHandler.
						if(response.body().error.equals("access_denied")) {
        	             		 
							progress_load_layout.setVisibility(View.GONE);
    				    	   
			     		     final Dialog dialog = new Dialog(recoveryActivity);
			     		     
			     		     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			     		     dialog.setContentView(R.layout.dialog_notice);
			     		     final TextView text_notice = (TextView)dialog.findViewById(R.id.text_notice);
			     		     text_notice.setText(R.string.incorrect_data);
			     		     
			     		     dialog.show();
        	             }
						else if(response.body().error != null){
							// A true return repeats the request and leaves the overlay visible; a
							// false return ends it with a toast.
							if(RetrofitConnector.getInstance().ErrorHandler(response.body().error, recoveryActivity)){
				    			RequestRecovery(item);
				    		} else {
								progress_load_layout.setVisibility(View.GONE);
								Toast.makeText(recoveryActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
							}
						}
                    } else {
						progress_load_layout.setVisibility(View.GONE);
						Toast.makeText(recoveryActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e){
					
					progress_load_layout.setVisibility(View.GONE);
	        	    
	    	    	Toast.makeText(recoveryActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	    	    	
					e.printStackTrace();
			
				}	
			}
			
			@Override
	        public void onFailure(Call<ResBodyLogin> call, Throwable t) {
				
				progress_load_layout.setVisibility(View.GONE);
        	    
    	    	Toast.makeText(recoveryActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
	        }
		});
		
	}
}
