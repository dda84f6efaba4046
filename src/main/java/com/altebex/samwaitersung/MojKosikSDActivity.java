/*
 * Shows the basket kept in a semicolon-separated file on external storage, with totals taken from
 * the settings. The header text is built from SettingsActivity at once. LoadKosik reads the file
 * in the background and binds the rows in onPostExecute. Deleting and ordering are handed to other
 * activities, and this screen closes after starting either one, so a new instance reads the file
 * again when the basket is reopened.
 */
package com.altebex.samwaitersung;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the lines of kosik.csv with the stored totals; a long press deletes a line through
 * ZmazTovSDActivity, btnObjednaj orders the basket through ObjednajKosikSDActivity.
 */
public class MojKosikSDActivity extends ListActivity {

	private ProgressDialog pDialog;
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
	TextView obsahKosika;
	Button btnObjednaj;

	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_MNOZSTVO = "mnozstvo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moj_kosik);

		obsahKosika = (TextView) findViewById(R.id.obsahKosika);
		// The value and quantity come from the stored settings, not from the rows read below, so
		// they show whatever was saved last.
		obsahKosika.setText(getString(R.string.hodnota) + " "
				+ SettingsActivity.getDokhod(this) + " " + getString(R.string.mena)
				+ ", " + getString(R.string.mnozstvo) + " "
				+ SettingsActivity.getDokmno(this));

		registerForContextMenu(getListView());

		btnObjednaj = (Button) findViewById(R.id.btnObjednaj);
		btnObjednaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty or unreadable file counts as an empty basket here.
				if (productsList.isEmpty()) {
					new AlertDialog.Builder(MojKosikSDActivity.this)
							.setTitle(getString(R.string.okprazdnykosik))
							.setMessage(getString(R.string.okprazdnykosikmes))
							.setPositiveButton(getString(R.string.textok), null).show();
				} else {
					startActivity(new Intent(getApplicationContext(),
							ObjednajKosikSDActivity.class));
					finish();
				}
			}
		});

		new LoadKosik().execute();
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
			// ZmazTovSDActivity deletes the line at this position and reopens the basket
			Intent i = new Intent(getApplicationContext(), ZmazTovSDActivity.class);
			// The position is sent as a string. Rows are added in file order, so it equals the row
			// index in kosik.csv.
			i.putExtra("cat", String.valueOf(info.position));
			startActivity(i);
			finish();
		}
		return true;
	}

	/**
	 * Background Async Task to read kosik.csv
	 * */
	class LoadKosik extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MojKosikSDActivity.this);
			pDialog.setMessage(getString(R.string.progallproducts));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// Any failure, such as a missing file or a row with fewer than six fields, ends the
			// reading silently. Rows added before the failure stay, and a missing file leaves the
			// list empty.
			try {
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				File myFile = new File(baseDir + File.separator + "/altebex/kosik.csv");
				BufferedReader myReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(myFile)));
				String aDataRow;
				// riadok: rand;pid;name;price;desc ;mnozstvo
				while ((aDataRow = myReader.readLine()) != null) {
					// Runs of ";" count as one separator, so no field may be empty or the later
					// indexes shift. For example, "r;7;Tea;1.20;hot ;2" gives name Tea, price 1.20
					// and mnozstvo 2. Fields 0, 1 and 4 are not shown.
					String[] polozkyx = aDataRow.split("[;]+");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_NAME, polozkyx[2]);
					map.put(TAG_PRICE, polozkyx[3]);
					map.put(TAG_MNOZSTVO, polozkyx[5]);
					productsList.add(map);
				}
				myReader.close();
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			setListAdapter(new SimpleAdapter(MojKosikSDActivity.this, productsList,
					R.layout.list_item_mojkosik, new String[] { TAG_NAME, TAG_PRICE,
							TAG_MNOZSTVO }, new int[] { R.id.name, R.id.price,
							R.id.mnozstvox }));
		}
	}
}
