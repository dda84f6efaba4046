/*
 * Builds the category list from products.xml in the altebex folder of external storage, in a
 * background task. The task walks every product element in file order and keeps one row per
 * distinct ckat value, with the pid of the first product that has it. The list shows those
 * category names, and a click opens ObrazokTovSDActivity with the row's pid and two fixed extras.
 */
package com.altebex.samwaitersung;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the categories of products.xml in file order; a click shows the first product of the
 * category in ObrazokTovSDActivity.
 */
public class VyberKatSDActivity extends ListActivity {

	private ProgressDialog pDialog;
	/**
	 * One map per category: the pid of its first product and the category under the name key.
	 */
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();

	// XML node names
	private static final String TAG_PRODUCT = "product";
	static final String NODE_PID = "pid";
	static final String NODE_NAME = "name";
	static final String NODE_CAT = "ckat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadAllKategorie().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
		Bundle extras = new Bundle();
		extras.putString("pid", productsList.get(position).get(NODE_PID));
		extras.putString("ONEPLU", "0");
		extras.putString("IMGCIS", "1");
		in.putExtras(extras);
		startActivity(in);
	}

	/**
	 * Background Async Task to read the categories
	 * */
	class LoadAllKategorie extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VyberKatSDActivity.this);
			pDialog.setMessage(getString(R.string.progallkategorie));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			XMLDOMParser parser = new XMLDOMParser();
			try {
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				File myFile = new File(baseDir + File.separator + "/altebex/products.xml");
				NodeList nodeList = parser.getDocument(new FileInputStream(myFile))
						.getElementsByTagName(TAG_PRODUCT);
				ArrayList<String> kategorie = new ArrayList<String>();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element e = (Element) nodeList.item(i);
					// getValue gives "" for a product without a ckat tag, so all such products
					// share one row.
					String katx = parser.getValue(e, NODE_CAT);
					// the first product of each category opens it
					if (!kategorie.contains(katx)) {
						kategorie.add(katx);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(NODE_PID, parser.getValue(e, NODE_PID));
						map.put(NODE_NAME, katx);
						productsList.add(map);
					}
				}
			} catch (Exception e1) {
			}
			// Also reached after any exception, which the catch above swallows; a missing or
			// unreadable file leaves the list empty, and a failure part way keeps the rows found
			// before it.
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Shows the category name; the pid stays in the map for the click.
			setListAdapter(new SimpleAdapter(VyberKatSDActivity.this, productsList,
					R.layout.list_item_categ, new String[] { NODE_NAME },
					new int[] { R.id.name }));
		}
	}
}
