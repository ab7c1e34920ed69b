/*
 * Puts the application object into GlobalVar at startup so that later code, such as DBHelper, can
 * reach a context.
 */
package com.lanrevia.tie_cn_en_lite;

import android.app.Application;

import com.lanrevia.Utils.GlobalVar;

public class TalkItEazyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		GlobalVar.setApplicationContext(this);
	}

}
