/*
 * Checks with the server whether the current user has a won order and passes the result on.
 * onCreate fills two TextViews with the server name and the user string from SettingsActivity.
 * LoadVyhra then reads those values back off the screen to build its request, so the views must be
 * set before the task runs. The task writes the field vyhra. onPostExecute saves that value as a
 * preference, then opens VyhraNotiActivity and closes this screen.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by the alarm of MainScreenActivity: asks the server whether the user has a won order,
 * stores the setting vyhra ("1" or "0") and lets VyhraNotiActivity notify.
 */
public class AkaVyhraActivity extends Activity {

	JSONParser jsonParser = new JSONParser();
	TextView inputPriServer;
	TextView inputPriUser;
	/**
	 * Stays "0" unless the reply has success 1. A failed request also leaves "0", because
	 * JSONParser returns an empty object, so getInt throws and the exception is caught.
	 */
	String vyhra = "0";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aka_vyhra);
		inputPriServer = (TextView) findViewById(R.id.inputPriServer);
		inputPriServer.setText(SettingsActivity.getServerName(this));
		inputPriUser = (TextView) findViewById(R.id.inputPriUser);
		// The user string has the form Nick/<nick>/ID/<id>, the same form that MojKosikActivity
		// and NewObjActivity send as userx.
		inputPriUser.setText("Nick/" + SettingsActivity.getNickName(this) + "/ID/"
				+ SettingsActivity.getUserId(this));

		new LoadVyhra().execute();
	}

	/**
	 * Background Async Task to ask for won orders
	 * */
	class LoadVyhra extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			String serverx = inputPriServer.getText().toString();
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", inputPriUser.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/get_moje_vyhry.php", "GET", params);
			Log.d("Aka vyhra: ", json.toString());

			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					vyhra = "1";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			PreferenceManager.getDefaultSharedPreferences(AkaVyhraActivity.this).edit()
					.putString(SettingsActivity.VYHRA, vyhra).commit();
			startActivity(new Intent(getApplicationContext(), VyhraNotiActivity.class));
			finish();
		}
	}
}
