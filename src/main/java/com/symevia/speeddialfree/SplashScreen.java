package com.symevia.speeddialfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * First screen. It opens the list on a tap or after 3 seconds, whichever comes first.
 */
public class SplashScreen extends Activity {
	// Switches between the free and the pro version of the app (false for pro)
	public static boolean isFreeVersion = true;
	LinearLayout image;
	Timer ts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		image = (LinearLayout) findViewById(R.id.ll);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap opens the list, so the pending timer must not open it a second time.
				ts.cancel();
				Intent intent = new Intent(SplashScreen.this,
						SpeedDialListScreen.class);
				SplashScreen.this.startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				// Finishing drops the splash from the back stack, so Back from the list does not
				// return here.
				finish();
			}
		});
		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				ActivityManager am = (ActivityManager) getApplicationContext()
						.getSystemService(ACTIVITY_SERVICE);
				String currentactivity = (am.getRunningTasks(1).get(0)).topActivity
						.getClassName();
				// Runs on the timer thread. It opens the list only if the splash is still on top; a tap
				// cancels this timer before opening the list itself.
				if (currentactivity.equals(getPackageName() + ".SplashScreen")) {
					Intent intent = new Intent(SplashScreen.this,
							SpeedDialListScreen.class);
					SplashScreen.this.startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter,
							R.anim.zoom_exit);
					finish();
				}

			}
		};
		ts = new Timer();
		ts.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread once the splash is gone.
		ts.cancel();
	}
}
