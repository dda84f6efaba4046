/*
 * Shows the user's basket from the server and runs all basket actions through one task type.
 * KosikTask takes the name of a server script and an optional product id. Every action sends the
 * server name, the user string and the table number, but only a get_moj_kosik reply is read. A
 * delete runs zmaz_tov and then starts a fresh get_moj_kosik, while ordering runs objednaj_kosik
 * and closes the screen. productsList is replaced only on the UI thread after a load, so the list
 * on screen, the context-menu positions and the empty check on btnObjednaj all refer to the same
 * data.
 */
package com.altebex.samwaitersung;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's basket from the server; a long press deletes a line, btnObjednaj orders the
 * basket for the table set in the settings.
 */
public class MojKosikActivity extends ListActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
	TextView obsahKosika;
	Button btnObjednaj;
	/**
	 * Total value of the basket as sent by the server. It is reset to "0" at the start of each
	 * load, so a failed load shows 0.
	 */
	String hodnota = "0";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_MNOZSTVO = "mnozstvo";
	private static final String TAG_HODNOTA = "hodnota";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moj_kosik);
		obsahKosika = (TextView) findViewById(R.id.obsahKosika);
		registerForContextMenu(getListView());

		btnObjednaj = (Button) findViewById(R.id.btnObjednaj);
		btnObjednaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// productsList holds the last loaded basket, so an empty basket or a failed load
				// also blocks ordering here.
				if (productsList.isEmpty()) {
					new AlertDialog.Builder(MojKosikActivity.this)
							.setTitle(getString(R.string.okprazdnykosik))
							.setMessage(getString(R.string.okprazdnykosikmes))
							.setPositiveButton(getString(R.string.textok), null).show();
					return;
				}
				new AlertDialog.Builder(MojKosikActivity.this)
						.setTitle(getString(R.string.okobjednajkosik))
						.setMessage(getString(R.string.okobjednajkosikmes))
						.setPositiveButton(getString(R.string.textyes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The pid is null because ordering acts on the whole
										// basket, so no pid parameter is sent.
										new KosikTask("objednaj_kosik", null).execute();
									}
								})
						.setNegativeButton(getString(R.string.textno), null).show();
			}
		});

		new KosikTask("get_moj_kosik", null).execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.kontext_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.kontextzmazat) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// info.position indexes productsList, which is the list the adapter shows, so the pid
			// belongs to the pressed line. Any other menu item is also reported as handled.
			new KosikTask("zmaz_tov", productsList.get(info.position).get(TAG_PID))
					.execute();
		}
		return true;
	}

	/**
	 * Background Async Task for one basket script: get_moj_kosik loads the lines, zmaz_tov deletes
	 * the line pid and reloads, objednaj_kosik orders the basket and closes the screen.
	 * */
	class KosikTask extends AsyncTask<String, String, String> {
		String script;
		String pid;
		/**
		 * Each task collects into its own list, so a load never changes productsList while the
		 * background thread is running.
		 */
		ArrayList<HashMap<String, String>> lines = new ArrayList<HashMap<String, String>>();

		KosikTask(String script, String pid) {
			this.script = script;
			this.pid = pid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MojKosikActivity.this);
			// The order script gets its own progress text, while loading and deleting share the
			// products text.
			pDialog.setMessage(getString(script.equals("objednaj_kosik") ? R.string.progobjednajkosik
					: R.string.progallproducts));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(MojKosikActivity.this);
			String[] serverxxx = serverx.split("[/]+");
			String userx = "Nick/" + SettingsActivity.getNickName(MojKosikActivity.this)
					+ "/ID/" + SettingsActivity.getUserId(MojKosikActivity.this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));
			// Only zmaz_tov is created with a pid, so the other two scripts get no pid parameter
			// at all.
			if (pid != null) {
				params.add(new BasicNameValuePair("pid", pid));
			}
			params.add(new BasicNameValuePair("stol", SettingsActivity
					.getCislostola(MojKosikActivity.this)));

			JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/" + script + ".php", "GET", params);
			Log.d("Moj kosik: ", json.toString());

			// Delete and order replies are only logged. onPostExecute acts on the script name
			// alone, whatever the server answered.
			if (!script.equals("get_moj_kosik")) {
				return null;
			}
			hodnota = "0";
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					hodnota = json.getString(TAG_HODNOTA);
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_PID, c.getString(TAG_PID));
						map.put(TAG_NAME, c.getString(TAG_NAME));
						map.put(TAG_PRICE, c.getString(TAG_PRICE));
						map.put(TAG_MNOZSTVO, c.getString(TAG_MNOZSTVO));
						lines.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (script.equals("zmaz_tov")) {
				new KosikTask("get_moj_kosik", null).execute();
			} else if (script.equals("objednaj_kosik")) {
				finish();
			} else {
				// The whole list is swapped for this task's lines rather than appended to.
				// Reloading after a delete therefore drops the deleted line instead of doubling
				// the rest.
				productsList = lines;
				obsahKosika.setText(getString(R.string.hodnota) + " " + hodnota + " "
						+ getString(R.string.mena));
				setListAdapter(new SimpleAdapter(MojKosikActivity.this, productsList,
						R.layout.list_item_mojkosik, new String[] { TAG_NAME, TAG_PRICE,
								TAG_MNOZSTVO }, new int[] { R.id.name, R.id.price,
								R.id.mnozstvox }));
			}
		}
	}
}
