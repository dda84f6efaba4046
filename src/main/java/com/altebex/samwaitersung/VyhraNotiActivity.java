/*
 * Posts a notification, with title and text from string resources, when SettingsActivity.getVyhra
 * returns "1". It closes at once in either case, so the screen itself does not stay open.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

public class VyhraNotiActivity extends Activity {
    TextView inputPriServer;
    TextView inputPriUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aka_vyhra);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.eurosecom)
                        .setContentTitle(getString(R.string.objvyhrala))
                        .setContentText(getString(R.string.prihlovyhru));

        if (SettingsActivity.getVyhra(this).equals("1"))
        {
            // vyhra je zapnuta, zobraz notifikaciu
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with id 0 replaces any notification this app already shows under that id
            // instead of adding a second one.
            notificationManager.notify(0, mBuilder.build());
            finish();
        } else
        {
            finish();
        }


		}
	}
