/*
 * Loads the server's category list in a background task when the screen opens and shows each
 * category name as a row. The task fills productsList with a pid and a name per category. The
 * click handler reads the pid of the clicked row from that same list, so row positions match list
 * indexes. The pid goes to ObrazokTovActivity together with two fixed extras.
 */
package com.altebex.samwaitersung;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
 * Lists the server's categories; a click shows the first product of the category in
 * ObrazokTovActivity.
 */
public class VyberKatActivity extends ListActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	/**
	 * Rows in the order the server sends them; filled on the background thread and handed to the
	 * adapter only in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadAllKategorie().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(getApplicationContext(), ObrazokTovActivity.class);
		Bundle extras = new Bundle();
		// The position indexes productsList directly, which holds because the adapter was built
		// from this list.
		extras.putString("pid", productsList.get(position).get(TAG_PID));
		extras.putString("ONEPLU", "0");
		extras.putString("IMGCIS", "1");
		in.putExtras(extras);
		startActivity(in);
	}

	/**
	 * Background Async Task to load the categories by making HTTP Request
	 * */
	class LoadAllKategorie extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VyberKatActivity.this);
			pDialog.setMessage(getString(R.string.progallkategorie));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits for the list.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(VyberKatActivity.this);
			// Only the part before the first slash is used as the host, e.g. "host:8080/path"
			// gives "host:8080".
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));

			JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/get_all_kategorie.php", "GET", params);
			Log.d("All Categories: ", json.toString());

			try {
				// Any other success value leaves the list empty; a JSON error part way keeps the
				// rows added before it, and those are shown.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_PID, c.getString(TAG_PID));
						map.put(TAG_NAME, c.getString(TAG_NAME));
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
			// Only the name is shown; the pid stays in the map for the click.
			setListAdapter(new SimpleAdapter(VyberKatActivity.this, productsList,
					R.layout.list_item_categ, new String[] { TAG_NAME },
					new int[] { R.id.name }));
		}
	}
}
