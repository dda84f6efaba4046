/*
 * Lists the items of one order for the staff and marks the order served. The order index arrives
 * as the intent extra "index" and is sent as dokindex with every request. ObsluhaTask runs one
 * server script per instance. get_obsluha_obj fills productsList in the background and binds it on
 * the UI thread, while obsluz_obj only sends the request and closes the screen.
 */
package com.altebex.samwaitersung;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff screen: the items of the order "index"; btnFinish marks the order served.
 */
public class ObsluzitActivity extends ListActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
	Button btnFinish;
	String dokindex;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_MNOZSTVO = "mnozstvo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obsluha_obj);
		// This is null if the starter gave no "index" extra, and JSONParser then sends it as an
		// empty value.
		dokindex = getIntent().getStringExtra("index");

		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The screen closes after this whatever the server answered, because the
				// obsluz_obj reply is never checked.
				new ObsluhaTask("obsluz_obj").execute();
			}
		});

		new ObsluhaTask("get_obsluha_obj").execute();
	}

	/**
	 * Background Async Task: get_obsluha_obj loads the items, obsluz_obj serves the order and
	 * closes the screen.
	 * */
	class ObsluhaTask extends AsyncTask<String, String, String> {
		String script;

		ObsluhaTask(String script) {
			this.script = script;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ObsluzitActivity.this);
			pDialog.setMessage(getString(R.string.progmojeobj));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(ObsluzitActivity.this);
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("dokindex", dokindex));

			JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/" + script + ".php", "GET", params);
			Log.d("Obsluha: ", json.toString());

			try {
				// The script check comes first, so the obsluz_obj reply is never read. For a load,
				// a failed request makes getInt throw and leaves the list empty.
				if (script.equals("get_obsluha_obj") && json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NAME, c.getString(TAG_NAME));
						map.put(TAG_PRICE, c.getString(TAG_PRICE));
						map.put(TAG_MNOZSTVO, c.getString(TAG_MNOZSTVO));
						// Items are appended to the field list. It is filled once per screen,
						// because only onCreate starts a load.
						productsList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The return keeps the adapter from being rebound on a screen that is already
			// finishing.
			if (script.equals("obsluz_obj")) {
				finish();
				return;
			}
			setListAdapter(new SimpleAdapter(ObsluzitActivity.this, productsList,
					R.layout.list_item_obsluha, new String[] { TAG_NAME, TAG_PRICE,
							TAG_MNOZSTVO }, new int[] { R.id.name, R.id.price,
							R.id.mnozstvox }));
		}
	}
}
