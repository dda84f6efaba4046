/*
 * Confirms and then starts a new order on the server. onCreate puts the document number, the
 * server name and the user string into TextViews. CreateNewObj reads the server and user back from
 * those views to call the new_obj script. Answering no just closes the screen. Answering yes runs
 * the task, and onPostExecute then always opens OkNewObjActivity and closes this one, because the
 * server reply is only logged.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks whether to start a new order; yes empties the user's basket on the server and shows
 * OkNewObjActivity.
 */
public class NewObjActivity extends Activity {

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	TextView inputAll;
	TextView inputAllServer;
	TextView inputAllUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_obj);
		inputAll = (TextView) findViewById(R.id.inputAll);
		// This value is only displayed; the request does not send the document number.
		inputAll.setText(SettingsActivity.getDoklad(this));
		inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		inputAllServer.setText(SettingsActivity.getServerName(this));
		inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		inputAllUser.setText("Nick/" + SettingsActivity.getNickName(this) + "/ID/"
				+ SettingsActivity.getUserId(this));

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.oknedok))
				.setMessage(getString(R.string.oknedokmes))
				.setPositiveButton(getString(R.string.textyes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new CreateNewObj().execute();
							}
						})
				.setNegativeButton(getString(R.string.textno),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Background Async Task to empty the basket on the server
	 * */
	class CreateNewObj extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewObjActivity.this);
			pDialog.setMessage(getString(R.string.prognewobj));
			pDialog.setIndeterminate(false);
			// Unlike the list screens, this progress dialog can be cancelled by the user.
			// Cancelling only hides it: the task still finishes and onPostExecute still runs.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = inputAllServer.getText().toString();
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", inputAllUser.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/new_obj.php", "GET", params);
			// A failed request logs an empty object here and still leads to the success screen.
			Log.d("Create Response", json.toString());
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			startActivity(new Intent(getApplicationContext(), OkNewObjActivity.class));
			finish();
		}
	}
}
