package com.altebex.samwaitersung;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends Fragment {
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";	
	private static final String TAG_NAME = "name";
	/**
	 * The fragment argument holding the index of the order to show.
	 */
	public static final String INDEX = "index";
	public static final String DRUH_ID = "druhid";
	public static final String USER_ID = "userid";	
	public static final String SERVER_NAME = "servername";

	/**
	 * Builds a detail fragment whose INDEX argument is read in onCreateView; without it the index
	 * defaults to 0.
	 */
	public static DetailFragment newInstance(int index) {
		DetailFragment f = new DetailFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		f.setArguments(args);

		return f;
	}

	protected static String[] details = {
			"Nějaký text1...",
			"Nějaký text2...",
			"Nějaký text3...",
			"Nějaký text4...",
			"Nějaký text5...",
			"Karel IV. Narozen 1316 v Praze,\n zemřel 1378 tamtéž.",
			"Nějaký text7...", "Nějaký text8...", "Nějaký text9...",
			"Nějaký text10..." };
	Button btnPrepare;
	String dokindex;
	TextView txtDokindex;
	// Progress Dialog
	private ProgressDialog pDialog;
	//
	// JSON parser class
	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray products = null;
	JSONObject product;
	ArrayList<HashMap<String, String>> productsList;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int akox;
		akox = 1;
		final View v = inflater.inflate(R.layout.detail, container, false);

		String indexs;

		// akox is always 1, so this branch always runs.
		if (akox == 1) {
			int index = getArguments().getInt(
					DetailFragment.INDEX, 0);
			indexs = index + "";

			TextView txtDokindex = (TextView) v
					.findViewById(R.id.txtDokindex);
			txtDokindex.setText(indexs);

			// holds the loaded order detail
			productsList = new ArrayList<HashMap<String, String>>();
			// The task reads txtDokindex from the view, so the index text must be set before it
			// starts.
			new LoadObjDetail().execute();
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View vxx = getView();
		btnPrepare = (Button) vxx
				.findViewById(R.id.btnPrepare);

		// Click event for prepare button
		btnPrepare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				TextView txtDokindex = (TextView) getView()
						.findViewById(R.id.txtDokindex);
				String dokindexx = txtDokindex.getText().toString();
				Intent i = new Intent(getActivity(),
						ObsluzitActivity.class);
				// return index of selected Tov
				i.putExtra("index", dokindexx);

				startActivity(i);
				// This activity is finished so going back does not return to this detail.
				getActivity().finish();
			}
		});

		// posielam len ak druhID=99
		Context ctx = getActivity();
		String akedruhid = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString(DRUH_ID, "0");

		// The prepare button stays visible only when the stored type id is exactly "99"; a missing
		// preference reads as "0" and hides it.
		if (!akedruhid.equals("99")) {
			View vxx4 = getView();
			View c4 = vxx4.findViewById(R.id.btnPrepare);
			c4.setVisibility(View.GONE);
		}
		
		View c = getView().findViewById(R.id.btnFinish);
		c.setVisibility(View.GONE);		

	}

	/**
	 * Background Async Task to load the order detail by making HTTP Request
	 * */
	class LoadObjDetail extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// onPreExecute of the parent is called twice here; the dialog is created once after
			// both calls.
			super.onPreExecute();
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.progmojeobj));
			pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user, so it stays until onPostExecute runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the order detail from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			Context ctx = getActivity();
			String serverx = PreferenceManager.getDefaultSharedPreferences(ctx)
					.getString(SERVER_NAME, "");
			// host part of the server name, before the first '/'
			String[] serverxxx = serverx.split("[/]+");

			// The server preference is split on runs of '/', so "host/path" gives "host"; the
			// first piece becomes the request host below.
			String userx = "ID/"
					+ PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString(USER_ID, "0") + "/duhID/"
					+ PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString(DRUH_ID, "0");

			TextView txtDokindex = (TextView) getView().findViewById(
					R.id.txtDokindex);
			String dokindex = txtDokindex.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));
			params.add(new BasicNameValuePair("dokindex", dokindex));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest("http://"
					+ serverxxx[0] + "/androidpinkl/get_detail_obj.php",
					"GET", params);			

			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());
			
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);				
				if (success == 1) {

				// Getting Array of Products
				products = json.getJSONArray(TAG_PRODUCTS);

				// only the first item is used
				JSONObject c = products.getJSONObject(0);

				// Storing each json item in variable
				String name = c.getString(TAG_NAME);				

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				map.put(TAG_NAME, name);				

				// adding HashList to ArrayList
				productsList.add(map);
				}

				// the products are read only when success is 1; any other reply opens NodokladActivity
				if (success != 1) {
					// no products found
					Intent i = new Intent(getActivity(),
							NodokladActivity.class);

					startActivity(i);
					getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// the screen may be gone (rotated) while the detail loaded
			if (getView() == null) return;
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			// no detail came (no order, no server): nothing to show
			if (productsList.isEmpty()) return;

			// pull the name value out of the map's "{name=...}" text
			TextView tv = (TextView) getView().findViewById(R.id.details);	        
			// The map prints as "{name=value}"; splitting on '{', then '}', then "name=" leaves
			// the value, so "{name=Soup}" gives "Soup". A value holding '}' or "name=" would be
			// cut short.
			String prodx = productsList.get(0).toString();
			String[] prodxxx = prodx.split("[{]+");
			String proda1 = prodxxx[1];
			String[] prodb = proda1.split("[}]+");
			String[] separated = prodb[0].split("name=");
			String prod1 = separated[1];
	        tv.setText(prod1);
		}

	}

}
