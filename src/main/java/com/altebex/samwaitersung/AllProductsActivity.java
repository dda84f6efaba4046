/*
 * Loads every product from the server into a list and opens the one that is tapped.
 * LoadAllProducts shows a blocking progress dialog and fetches the products on a background thread
 * into the shared productsList. Only in onPostExecute is that list bound to the ListView, so a row
 * position maps straight to the same index in productsList. If the request fails or success is not
 * 1, the list stays empty.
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
 * Lists all products of the server in the order chosen in the settings; a click shows the
 * product alone in ObrazokTovActivity.
 */
public class AllProductsActivity extends ListActivity {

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
		new LoadAllProducts().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(getApplicationContext(), ObrazokTovActivity.class);
		Bundle extras = new Bundle();
		// position is the adapter row, and it indexes productsList because the adapter was built
		// over that same list. The other two extras are always the fixed string "1".
		extras.putString("pid", productsList.get(position).get(TAG_PID));
		extras.putString("ONEPLU", "1");
		extras.putString("IMGCIS", "1");
		in.putExtras(extras);
		startActivity(in);
	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	class LoadAllProducts extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllProductsActivity.this);
			pDialog.setMessage(getString(R.string.progallproducts));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(AllProductsActivity.this);
			String[] serverxxx = serverx.split("[/]+");
			// The sort choice travels as one path-like value. For example, column name with desc
			// flag 1 gives "Triedenie/name/DESC/1".
			String prmall = "Triedenie/"
					+ SettingsActivity.getOrderByColumn(AllProductsActivity.this) + "/DESC/"
					+ SettingsActivity.getOrderDesc(AllProductsActivity.this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("prmall", prmall));

			JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/get_all_products.php", "GET", params);
			Log.d("All Products: ", json.toString());

			try {
				// Each product is copied into a map keyed by the same tags that onPostExecute
				// hands to SimpleAdapter. A missing field throws and stops the loop, and the
				// products added before it stay in the list.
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
			setListAdapter(new SimpleAdapter(AllProductsActivity.this, productsList,
					R.layout.list_item, new String[] { TAG_PID, TAG_NAME, TAG_PRICE },
					new int[] { R.id.pid, R.id.name, R.id.price }));
		}
	}
}
