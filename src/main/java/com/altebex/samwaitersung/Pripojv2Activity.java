/*
 * Registers the user with a server and keeps the result in the default preferences. The button
 * starts PripojPinkla, which sends the server text, nick and mail to the pripoj_pinkla script. On
 * success 1, the task keeps the returned user id and firm number in fields. onPostExecute uses
 * userid as the sign of success. If it is null, an error dialog is shown. Otherwise the entered
 * and returned values are saved in one commit, and a dialog closes the screen on OK.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to a server with a nick and mail; on success stores the server, nick, mail, the user
 * id and the firm number the server gives.
 */
public class Pripojv2Activity extends Activity {

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	EditText inputConServer;
	EditText inputConNick;
	EditText inputConMail;
	Button btnPripoj;
	/**
	 * Set only from a successful reply and never cleared, so the null check tells whether any
	 * attempt on this screen has succeeded.
	 */
	String userid;
	String fir;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_USERID = "userid";
	private static final String TAG_FIR = "fir";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pripoj_pinkla);
		inputConServer = (EditText) findViewById(R.id.inputConServer);
		inputConServer.setText(SettingsActivity.getServerName(this));
		inputConNick = (EditText) findViewById(R.id.inputConNick);
		inputConMail = (EditText) findViewById(R.id.inputConMail);

		btnPripoj = (Button) findViewById(R.id.btnPripoj);
		btnPripoj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new PripojPinkla().execute();
			}
		});
	}

	/**
	 * Background Async Task to connect to the server
	 * */
	class PripojPinkla extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Pripojv2Activity.this);
			pDialog.setMessage(getString(R.string.progpripojpinkla));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = inputConServer.getText().toString();
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("nick", inputConNick.getText().toString()));
			params.add(new BasicNameValuePair("mail", inputConMail.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/pripoj_pinkla.php", "GET", params);
			Log.d("Pripoj Response", json.toString());

			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					userid = json.getString(TAG_USERID);
					// userid is assigned first, so a reply that carries userid but no fir still
					// counts as success. In that case fir keeps its earlier value.
					fir = json.getString(TAG_FIR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (userid == null) {
				new AlertDialog.Builder(Pripojv2Activity.this)
						.setTitle(getString(R.string.oknepripojeny))
						.setMessage(getString(R.string.oknepripojenymes))
						.setPositiveButton(getString(R.string.textok), null).show();
				return;
			}
			// The server, nick and mail are read from the fields again here, so any edit made
			// while the request ran is what gets saved.
			PreferenceManager.getDefaultSharedPreferences(Pripojv2Activity.this).edit()
					.putString(SettingsActivity.SERVER_NAME, inputConServer.getText().toString())
					.putString(SettingsActivity.NICK_NAME, inputConNick.getText().toString())
					.putString(SettingsActivity.MOJ_MAIL, inputConMail.getText().toString())
					.putString(SettingsActivity.USER_ID, userid)
					.putString(SettingsActivity.FIR, fir).commit();
			new AlertDialog.Builder(Pripojv2Activity.this)
					.setTitle(getString(R.string.okpripojpinkla))
					.setMessage(getString(R.string.okpripojpinklames))
					.setPositiveButton(getString(R.string.textok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
		}
	}
}
