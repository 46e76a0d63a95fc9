/*
 * Shows a welcome screen with no title bar. Tapping its go_index area replaces it with
 * StartActivity.
 */
package org.solsabex.guahao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import org.apache.cordova.CordovaActivity;

public class WelcomeActivity extends CordovaActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs this before setContentView. It rejects a window feature requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		
		RelativeLayout go_index = (RelativeLayout) findViewById(R.id.go_index);
		go_index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, StartActivity.class);
				startActivity(intent);
				
				// Finishing takes the welcome screen off the back stack, so Back from
				// StartActivity does not return here.
				WelcomeActivity.this.finish();
			}
		});
	}
}
