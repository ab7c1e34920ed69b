/*
 * Shows the about screen and wires its buttons: three open web pages through an ACTION_VIEW
 * intent, one starts an email composer through a chooser, and the home icon returns to
 * MainActivity and closes this screen.
 */
package com.lanrevia.tie_cn_en_lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrevia.tie_cn_kr_lite.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		ImageView imgHome = (ImageView) findViewById(R.id.sub_cat_action_home);		
		imgHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AboutActivity.this, MainActivity.class);
				// Brings a MainActivity already in the task to the front instead of creating
				// another; finish then removes this screen from the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    startActivity(intent);
				finish();
				
			}
		});
		
		Button button_go_facebook = (Button) findViewById(R.id.btn_about_visit_facebook);
		Button button_go_website = (Button) findViewById(R.id.btn_about_visit_website);
		Button button_go_email = (Button) findViewById(R.id.btn_about_visit_contactus);
		Button button_go_allapps = (Button) findViewById(R.id.btn_about_visit_allapps);
		
		button_go_facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openWebURL("https://www.facebook.com/pages/example-page/000000000000000");
			}
		});
		
		button_go_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openWebURL("http://www.phrasebook.example");
			}
		});
		
		button_go_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openEmailIntent();
			}
		});
		
		button_go_allapps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openWebURL("http://apps.phrasebook.example/index.php?r=api/getApps&platform=2");
			}
		});
	}
	
	public void openWebURL( String inURL ) {
		// startActivity throws ActivityNotFoundException when no installed app can handle the URI.
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
		startActivity( browse );
	}
	
	private void openEmailIntent(){
		// The recipient goes in EXTRA_EMAIL as an array, subject and body start empty, and the
		// chooser lists the matching apps every time.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@phrasebook.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, "Send email."));
	}

}
