/*
 * Shows one product, named by the pid extra of the starting intent, and sends it with a chosen
 * quantity to the server. Both jobs run through ProductTask, which is given a script name.
 * get_product_obr_details runs once from onCreate and stores the answer in the product field,
 * which onPostExecute copies into the three text fields. uloz_tov runs from the save button with
 * the current quantity and closes the screen when it returns. The info button opens
 * ObrazokTovActivity for the same pid.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * Shows one product of the server by pid and adds it with its quantity to the user's basket on
 * the server.
 */
public class UlozTovv2Activity extends Activity {

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	EditText txtName;
	EditText txtPrice;
	EditText txtDesc;
	EditText inputMnoz;
	Button btnSave;
	Button btninfo;
	Button btnPlus;
	Button btnMinus;
	/**
	 * Read once in onCreate, then sent with every request and passed to the info screen.
	 */
	String pid;
	/**
	 * Set on the background thread by the load task and read in onPostExecute; it stays null
	 * unless the server answers success 1, and then the fields keep their layout text.
	 */
	JSONObject product;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);
		txtName = (EditText) findViewById(R.id.inputName);
		txtPrice = (EditText) findViewById(R.id.inputPrice);
		txtDesc = (EditText) findViewById(R.id.inputDesc);
		inputMnoz = (EditText) findViewById(R.id.inputMnoz);
		// Starts at 1; the plus and minus buttons parse this text, so it has to hold an integer.
		inputMnoz.setText("1");
		pid = getIntent().getStringExtra(TAG_PID);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ProductTask("uloz_tov").execute();
			}
		});

		btninfo = (Button) findViewById(R.id.btninfo);
		btninfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent detailIntent = new Intent(getApplicationContext(), ObrazokTovActivity.class);
				Bundle extras = new Bundle();
				extras.putString(TAG_PID, pid);
				extras.putString("ONEPLU", "1");
				extras.putString("IMGCIS", "1");
				detailIntent.putExtras(extras);
				startActivity(detailIntent);
			}
		});

		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adds one to the shown quantity, e.g. 3 becomes 4.
				inputMnoz.setText(String.valueOf(Integer.parseInt(inputMnoz.getText().toString()) + 1));
			}
		});

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Math.max keeps the quantity at least 1: from 1, minus gives max(1, 0) = 1.
				inputMnoz.setText(String.valueOf(Math.max(1, Integer.parseInt(inputMnoz.getText().toString()) - 1)));
			}
		});

		// Loads the product at once; the details appear when the task finishes.
		new ProductTask("get_product_obr_details").execute();
	}

	/**
	 * Background Async Task: get_product_obr_details loads the product, uloz_tov adds it to the
	 * basket and closes the screen.
	 * */
	class ProductTask extends AsyncTask<String, String, String> {
		/**
		 * Server script name without .php; it also picks the progress message and what
		 * onPostExecute does.
		 */
		String script;

		ProductTask(String script) {
			this.script = script;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozTovv2Activity.this);
			pDialog.setMessage(getString(script.equals("uloz_tov") ? R.string.progsavproduct
					: R.string.progallproducts));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(UlozTovv2Activity.this);
			// Splitting on runs of slashes leaves the part before the first slash in serverxxx[0],
			// e.g. "pinkl.local:8080/x" gives "pinkl.local:8080", the host of the request URL.
			String[] serverxxx = serverx.split("[/]+");
			// The user goes to the server as one string, e.g. nick jano and id 1 give
			// "Nick/jano/ID/1".
			String userx = "Nick/" + SettingsActivity.getNickName(UlozTovv2Activity.this)
					+ "/ID/" + SettingsActivity.getUserId(UlozTovv2Activity.this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));
			params.add(new BasicNameValuePair("pid", pid));
			// The quantity is read when the background work starts, so the server gets the value
			// the field holds then.
			params.add(new BasicNameValuePair("mnozstvo", inputMnoz.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/" + script + ".php", "GET", params);
			Log.d("Single Product Details", json.toString());

			try {
				// Only the load script's answer is read, and only its first product; the answer to
				// uloz_tov is just logged.
				if (script.equals("get_product_obr_details") && json.getInt(TAG_SUCCESS) == 1) {
					product = json.getJSONArray(TAG_PRODUCT).getJSONObject(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// After saving, the screen closes without showing anything.
			if (script.equals("uloz_tov")) {
				finish();
				return;
			}
			if (product != null) {
				txtName.setText(product.optString(TAG_NAME));
				txtPrice.setText(product.optString(TAG_PRICE));
				txtDesc.setText(product.optString(TAG_DESCRIPTION));
			}
		}
	}
}
