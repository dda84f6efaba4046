package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MainScreenActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected static final int REQUEST_ADD_BOOK = 0;		
	//Buttons	
	Button btnNewObj;
	Button btnVybranyTov;
	Button btnVyberTov;
	Button btnmojeObj;	
	Button btnSetPreferences;
	
	AlarmManager am;
	BroadcastReceiver br;
	PendingIntent pi;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

		setContentView(R.layout.main_screen);

		// verzia pre SD kartu
		if (SettingsActivity.getSDkarta(this).equals("1")) {
			setTitle(getResources().getString(R.string.app_namesd));
			TextView myTextView = (TextView) findViewById(R.id.inputOrder);
			myTextView.setText(getString(R.string.lokaldata));

		} else {
			setTitle(getResources().getString(R.string.app_name));
			TextView myTextView = (TextView) findViewById(R.id.inputOrder);
			myTextView.setText(getString(R.string.webdata) + " "
					+ SettingsActivity.getServerName(this));
		}

		// verzia pre SD kartu
		if (SettingsActivity.getSDkarta(this).equals("1")) {
			ImageView myImageView = (ImageView) findViewById(R.id.casnicka);
			myImageView.setImageResource(R.drawable.waitress2);

			// Listener to button Moj kosik
			btnVybranyTov = (Button) findViewById(R.id.btnVybranyTov);
			btnVybranyTov.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Launching new screen on Button Click
					Intent i = new Intent(getApplicationContext(),
							MojKosikSDActivity.class);
					startActivity(i);
				}
			});
			// Listener to button Novy tovar
			btnNewObj = (Button) findViewById(R.id.btnNewObj);
			btnNewObj.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Launching new screen on Button Click
					Intent i = new Intent(getApplicationContext(),
							NewObjSDActivity.class);
					startActivity(i);
				}
			});

			// Listener to button VyberToVar
			btnVyberTov = (Button) findViewById(R.id.btnVyberTov);
			btnVyberTov.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Launching new screen on Button Click
					Intent i = new Intent(getApplicationContext(),
							VyberKatSDActivity.class);
					startActivity(i);
				}
			});

		} else {
			// Listeners ak je internet
			if (isOnline()) {

				// Listener to button Novy tovar
				btnNewObj = (Button) findViewById(R.id.btnNewObj);
				btnNewObj.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Launching new screen on Button Click
						Intent i = new Intent(getApplicationContext(),
								NewObjActivity.class);
						startActivity(i);
					}
				});

				// Listener to button VyberToVar
				btnVyberTov = (Button) findViewById(R.id.btnVyberTov);
				btnVyberTov.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Launching new screen on Button Click
						Intent i = new Intent(getApplicationContext(),
								VyberKatActivity.class);
						startActivity(i);
					}
				});

				// Listener to button Moj kosik
				btnVybranyTov = (Button) findViewById(R.id.btnVybranyTov);
				btnVybranyTov.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Launching new screen on Button Click
						Intent i = new Intent(getApplicationContext(),
								MojKosikActivity.class);
						startActivity(i);
					}
				});

				// Listener to button Moje Objednavky
				btnmojeObj = (Button) findViewById(R.id.btnmojeObj);
				btnmojeObj.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Launching new screen on Button Click
						Intent i = new Intent(getApplicationContext(),
								  VladciActivity.class);
						startActivity(i);
					}
				});
			} else {
				// Listener ak je nie je internet
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.niejeinternet))
						.setMessage(getString(R.string.potrebujeteinternet))
						.setPositiveButton(getString(R.string.textok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			//kontrolujem ci je pripojenie a id ci nie je 0 to znamena ze
			//by sa nemal spustit Systems Service
			if (isOnline() && !SettingsActivity.getDruhId(this).equals("0")) {
				setup();
				// Type 0 is RTC_WAKEUP; first alarm 5 min after now (5 * 60 * 1000 = 300000 ms),
				// then every 10 min (600000 ms).
				am.setRepeating(0, System.currentTimeMillis() + 5 * 60 * 1000,
						10 * 60 * 1000, pi);
			}
		}// else pre SDkartu

	}

	// Add new Alerts - Nastavujeme volanie v aplikacii
	private void setup() {
		// Each call builds and registers a new receiver and replaces br and pi, so only the latest
		// pair is kept for cancel and unregister.
		if (br != null) unregisterReceiver(br); // the earlier receiver would open the check again
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				Intent ix = new Intent(c, AkaVyhraActivity.class);
				c.startActivity(ix);

			}
		};

		// The receiver and the PendingIntent use the same action string, so each alarm reaches
		// this receiver and opens AkaVyhraActivity.
		registerReceiver(br, new IntentFilter("com.example.samweitersung"));
		pi = PendingIntent.getBroadcast(this, 0, new Intent(
				"com.example.samweitersung"), 0);
		am = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
	}

	@Override
	public void onDestroy() {
		// Cleanup only runs on the web version; the SD card version never sets up the alarm.
		if (SettingsActivity.getSDkarta(this).equals("0")) {
			// am stays null unless setup() ran, so this check keeps cancel and unregister from
			// running without a receiver; being online and the id are checked again at destroy
			// time.
			if (isOnline() && !SettingsActivity.getDruhId(this).equals("0")
					&& am != null) {
				// Destroy alert thing Pouzitie ak by ma napadlo aby som vypol
				// pouzitie alert
				    am.cancel(pi);
					unregisterReceiver(br);
			}
		}
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// This text is replaced just below by whichever version branch matches the SD card
		// setting.
		if (key.equals("order_by") || key.equals("desc")
				|| key.equals("servername")) {
			TextView myTextView = (TextView) findViewById(R.id.inputOrder);
			myTextView.setText("Pripojenie k "
					+ SettingsActivity.getServerName(this));
		}

		if (SettingsActivity.getSDkarta(this).equals("0")) {
			setTitle(getResources().getString(R.string.app_name));
			TextView myTextView = (TextView) findViewById(R.id.inputOrder);
			myTextView.setText(getString(R.string.webdata) + " "
					+ SettingsActivity.getServerName(this));
			// Any preference change on the web version calls setup() again while online, but the
			// alarm itself is only set in onCreate.
			if (isOnline()) {
				// Add new alarm thing Pouzitie ak by ma napadlo aby som zapol
				// pouzitie alert
				setup();
			}
		}

		// verzia pre SD kartu
		if (SettingsActivity.getSDkarta(this).equals("1")) {
			setTitle(getResources().getString(R.string.app_namesd));
			TextView myTextView = (TextView) findViewById(R.id.inputOrder);
			myTextView.setText(getString(R.string.lokaldata));

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		String akedruhid = SettingsActivity.getDruhId(this);

		// Type id "99" gets the full options menu, other ids the smaller one; the SD card version
		// has its own menu.
		if (SettingsActivity.getSDkarta(this).equals("0")) {
			if (akedruhid.equals("99")) {
				inflater.inflate(R.menu.options_menu, menu);
			} else {
				inflater.inflate(R.menu.options_menumale, menu);
			}
		} else {
			inflater.inflate(R.menu.options_menusd, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// process selected menu item
		switch (item.getItemId()) {
		case R.id.preferences:
			// handle preferences options
			// start the settings screen
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			return true;
		case R.id.connectserver:
			Intent i1 = new Intent(this, Pripojv2Activity.class);
			startActivity(i1);
			return true;
		case R.id.zoznamtovaru:
			Intent i2 = new Intent(this, AllProductsActivity.class);
			startActivity(i2);
			return true;
		case R.id.novytovar:
			Intent i3 = new Intent(this, NewProductv2Activity.class);
			startActivity(i3);
			return true;		
		case R.id.vyhry:
			Intent i4 = new Intent(this, VyhryActivity.class);
			startActivity(i4);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * True only when an active network exists and reports connected; with no active network it is
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
