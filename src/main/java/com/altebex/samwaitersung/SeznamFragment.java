package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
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
 * A simple {@link ListFragment} subclass. Activities that contain this
 * fragment must implement the {@link SeznamFragment.OnRulerSelectedListener}
 * interface to handle interaction events.
 */
public class SeznamFragment extends ListFragment {
	
	public static final String SERVER_NAME = "servername";
	public static final String USER_ID = "userid";
	public static final String DRUH_ID = "druhid";
	
    // Progress Dialog
    private ProgressDialog pDialog;

    // JSON parser class
    JSONParser jParser = new JSONParser();

    ArrayList<HashMap<String, String>> productsList;
    
    // products JSONArray
    JSONArray products = null;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_PID = "pid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";

	
	protected static String[] names = { "S\u00e1mo1", "Svatopluk I.", 
		"sv. V\u00e1clav","P\u0159emysl Otakar I.", "P\u0159emysl Otakar II.",
		"Karel IV.", "V\u00e1clav IV.","Ji\u0159\u00ed z Pod\u011bbrad", "Rudolf II.",
		"V\u00e1clav Klaus" };   
    private OnRulerSelectedListener mOnRulerSelectedListener;
    View ColoredView;
    Button btnRefresh;

	public interface OnRulerSelectedListener {
		// Events
		public void onRulerSelected(int pos);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        productsList = new ArrayList<HashMap<String, String>>();

        new LoadObj().execute();
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnRulerSelectedListener = (OnRulerSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRulerSelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (ColoredView != null) {
			ColoredView.setBackgroundColor(Color.BLACK);
		}
		v.setBackgroundColor(Color.GRAY);
		ColoredView = v;
		mOnRulerSelectedListener.onRulerSelected(position);
	}
	

    /**
     * Background Async Task to Load all product by making HTTP Request
     * */
    class LoadObj extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.progmojeobj));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
        	
            Context ctx = getActivity() ;  
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            String serverx = settings.getString(SERVER_NAME, "");
            // the host is the first part of the server setting
            String delims = "[/]+";
            String serverxxx[] = serverx.split(delims);         
            
            String userx = "ID/" + settings.getString(USER_ID, "0") + "/duhID/" + settings.getString(DRUH_ID, "0");
        	
            // Building Parameters
        	List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("serverx", serverx));
            params.add(new BasicNameValuePair("userx", userx));
        	

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("http://" + serverxxx[0] + "/androidpinkl/get_moje_obj.php", "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Products: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // products found
                    // Getting Array of Products
                    products = json.getJSONArray(TAG_PRODUCTS);

                    // looping through All Products
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString(TAG_PID);
                        String name = c.getString(TAG_NAME);
                        String price = c.getString(TAG_PRICE);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_PID, id);
                        map.put(TAG_NAME, name);
                        map.put(TAG_PRICE, price);

                        // adding HashList to ArrayList
                        productsList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // the screen may be gone (rotated) while the list loaded
            if (getActivity() == null) return;
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(
                            getActivity(), productsList,
                            R.layout.list_item_mojeobj, new String[] { TAG_PID,
                                    TAG_NAME, TAG_PRICE},
                            new int[] { R.id.pid, R.id.name, R.id.price });
                    // updating listview
                    setListAdapter(adapter);
                }
            });

        }

    }
	
}
