/*
 * Loads the user's won orders from the server in a background task when the screen opens and lists
 * each one with its pid, name and price. The request carries the server setting and the user as
 * one Nick/.../ID/... string. The rows collected in productsList reach the list only after the
 * task finishes.
 */
package com.altebex.samwaitersung;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
 * Lists the user's won orders from the server.
 */
public class VyhryActivity extends ListActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadVyhry().execute();
	}

	/**
	 * Background Async Task to load the won orders by making HTTP Request
	 * */
	class LoadVyhry extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VyhryActivity.this);
			pDialog.setMessage(getString(R.string.progmojeobj));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(VyhryActivity.this);
			// Keeps the part before the first slash as the host, e.g. "host:8080/x" gives
			// "host:8080".
			String[] serverxxx = serverx.split("[/]+");
			// E.g. nick jano and id 1 give "Nick/jano/ID/1".
			String userx = "Nick/" + SettingsActivity.getNickName(VyhryActivity.this)
					+ "/ID/" + SettingsActivity.getUserId(VyhryActivity.this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));

			JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/get_moje_vyhry.php", "GET", params);
			Log.d("Moje vyhry: ", json.toString());

			try {
				// Any other success value shows an empty list; a JSON error part way keeps the
				// rows read before it.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_PID, c.getString(TAG_PID));
						map.put(TAG_NAME, c.getString(TAG_NAME));
						map.put(TAG_PRICE, c.getString(TAG_PRICE));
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
			// The three keys map in order onto three views: pid to R.id.pid, name to R.id.name,
			// price to R.id.price.
			setListAdapter(new SimpleAdapter(VyhryActivity.this, productsList,
					R.layout.list_item_mojevyhry, new String[] { TAG_PID, TAG_NAME,
							TAG_PRICE }, new int[] { R.id.pid, R.id.name, R.id.price }));
		}
	}
}
