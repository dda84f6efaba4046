/*
 * Sends the name, price and description from three text fields to the create_product script by
 * POST and prints the server's message. Each button press starts a new CreateNewProduct task. The
 * task reads the fields on its background thread and leaves the text in the field message for
 * onPostExecute to show.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff screen: creates a product on the server and shows the server's answer.
 */
public class NewProductv2Activity extends Activity {

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	EditText inputName;
	EditText inputPrice;
	EditText inputDesc;
	TextView resultNewProduct;
	Button btnCreateProduct;
	/**
	 * Set by the background task before onPostExecute reads it. It holds either the server's
	 * message or the local no-connection text.
	 */
	String message;

	// JSON Node names
	private static final String TAG_MESSAGE = "message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product);
		inputName = (EditText) findViewById(R.id.inputName);
		inputPrice = (EditText) findViewById(R.id.inputPrice);
		inputDesc = (EditText) findViewById(R.id.inputDesc);
		resultNewProduct = (TextView) findViewById(R.id.resultNewProduct);

		btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
		btnCreateProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CreateNewProduct().execute();
			}
		});
	}

	/**
	 * Background Async Task to Create new product
	 * */
	class CreateNewProduct extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewProductv2Activity.this);
			pDialog.setMessage(getString(R.string.prognewproducts));
			pDialog.setIndeterminate(false);
			// This dialog can be cancelled, which only hides it; the result text is still set when
			// the task ends.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String serverx = SettingsActivity.getServerName(NewProductv2Activity.this);
			String[] serverxxx = serverx.split("[/]+");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("name", inputName.getText().toString()));
			params.add(new BasicNameValuePair("price", inputPrice.getText().toString()));
			params.add(new BasicNameValuePair("description", inputDesc.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidpinkl/create_product.php", "POST", params);
			Log.d("Create Response", json.toString());

			try {
				// A failed request and a reply without a message field both end in the catch,
				// because JSONParser returns an empty object on failure.
				message = json.getString(TAG_MESSAGE);
			} catch (JSONException e) {
				message = getString(R.string.oknepripojenymes);
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			resultNewProduct.setText(message);
		}
	}
}
