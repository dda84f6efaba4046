/*
 * Shows one product's picture and details and lets the user page through its images and through
 * neighbouring products. onCreate reads the pid, ONEPLU mode flag and IMGCIS image slot from the
 * launching intent and writes settings-derived strings into TextViews. It then starts two
 * AsyncTasks, and both read those TextViews back. GetProductDetails fetches JSON that fills in the
 * name, price, description and the previous and next product ids. DownloadImagesTask builds the
 * image URL from the TextView text and shows the image. Every navigation, whether by button or
 * swipe, starts a fresh instance of this activity with new extras and finishes the current one.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives onSwipe and onDoubleTap callbacks from the SimpleGestureFilter created in onCreate,
 * which is fed every touch through dispatchTouchEvent.
 */
public class ObrazokTovActivity extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {

	
	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	/**
	 * "pid" is used both as the JSON key and as the intent extra key for the product id.
	 */
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";
	// nextplu
	private static final String TAG_NEXTPLU = "nextplu";
	/**
	 * Keys of the previous and next product ids in the product object; their values are shown in
	 * inputPluPrev and inputPluNext.
	 */
	private static final String TAG_PREVPLU = "prevplu";

	TextView txtName;
	TextView txtPrice;
	TextView txtDesc;
	/**
	 * Hold the previous and next product ids from the server response; the buttons and the left
	 * and right swipes read them back as the pid for the next instance.
	 */
	TextView inputPluPrev;
	TextView inputPluNext;
	Button btnSave;
	Button btnprev;
	Button btnnext;
	String prevplux;
	String nextplux;
	String pid;
	String oneplu;
	/**
	 * Image slot as a string from "1" to "4"; onSwipe parses it as an int, so it must be numeric.
	 */
	String imgcis;
	String hod;

	/**
	 * Filled in onCreate and later read and split on "/" by the background tasks, so the text
	 * format written here is part of the request and the image URL.
	 */
	TextView inputAll;
	TextView inputEdiServer;
	TextView inputEdiUser;
	TextView inputEdiDruhid;
	TextView inputFirPid;

	/**
	 * Created in GetProductDetails.onPreExecute and dismissed only in
	 * DownloadImagesTask.onPostExecute.
	 */
	private ProgressDialog pDialog2;

	String mno;
	String mnozs;
	private SimpleGestureFilter detector;
	BufferedReader in;
	int mnozi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obrazok_tov);

		// Detect touched area
		detector = new SimpleGestureFilter(this, this);

		// getting product details from intent
		Intent i = getIntent();
		
		
		// The launching intent must carry extras with "pid", "ONEPLU" and "IMGCIS"; with no extras
		// this line's result is null, and a missing ONEPLU fails at oneplu.equals below.
		Bundle extras = i.getExtras();
		// getting product id (pid) from intent
		pid = extras.getString(TAG_PID);

		// take the onePLU and the image number
		oneplu = extras.getString("ONEPLU");
		imgcis = extras.getString("IMGCIS");
		
		inputAll = (TextView) findViewById(R.id.inputAll);
		// Yields text such as "Triedenie/<column>/DESC/<desc>", which is sent unchanged as the
		// prmall parameter.
		inputAll.setText("Triedenie/"+SettingsActivity.getOrderByColumn(this)+"/DESC/"+SettingsActivity.getOrderDesc(this));
		inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
		inputEdiServer.setText(SettingsActivity.getServerName(this));
		inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
		inputEdiUser.setText("Nick/"+SettingsActivity.getNickName(this)+"/ID/"+SettingsActivity.getUserId(this)
		+"/druhID/"+SettingsActivity.getDruhId(this)+"/Doklad/"+SettingsActivity.getDoklad(this));
		inputFirPid = (TextView) findViewById(R.id.inputFirPid);
		// Split on runs of "/", this gives [FIR, fir, PID, pid, ONEPLU, oneplu], so index 1 is the
		// fir and index 3 the pid. This holds only while both values are non-empty, because "[/]+"
		// merges adjacent slashes and an empty value would shift the indices.
		inputFirPid.setText("FIR/"+SettingsActivity.getFir(this)+"/PID/"+pid+"/ONEPLU/"+oneplu);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Permits every operation StrictMode would otherwise flag on the main thread.
		StrictMode.setThreadPolicy(policy);

		// Loading product details in background thread
		new GetProductDetails().execute();

		// nacitanie obrazka
		new DownloadImagesTask().execute();
		
		
		//ak je rezim  vyber = Dalsie Predosle
		if (oneplu.equals("0")){
		// btnSave click event save tovar
		btnSave = (Button) findViewById(R.id.btnSave);
		// Browse mode (ONEPLU "0") only: hands the pid to UlozTovv2Activity and closes this
		// screen.
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent in = new Intent(getApplicationContext(),
						 UlozTovv2Activity.class);
				in.putExtra("pid", pid);
				startActivity(in);
				finish();
				
			}
		});

		// Tlac predosly btnprev
		btnprev = (Button) findViewById(R.id.btnprev);
		// Opens the previous product at image slot 1, still in browse mode, using the id the
		// details response put into inputPluPrev.
		btnprev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
				prevplux = inputPluPrev.getText().toString();
				Intent intent = getIntent();
				Intent in2 = new Intent(getApplicationContext(),
						ObrazokTovActivity.class);
				Bundle extras = new Bundle();
				extras.putString("pid", prevplux);
				extras.putString("ONEPLU", "0");
				extras.putString("IMGCIS","1");
				in2.putExtras(extras);
				startActivity(in2);
				// Finishing each replaced instance keeps the back stack from growing while the
				// user browses.
				finish();

			}
		});

		// Tlac next btnnext
		btnnext = (Button) findViewById(R.id.btnnext);
		btnnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputPluNext = (TextView) findViewById(R.id.inputPluNext);
				nextplux = inputPluNext.getText().toString();
				Intent intent = getIntent();
				Intent in = new Intent(getApplicationContext(),
						ObrazokTovActivity.class);
				Bundle extras = new Bundle();
				extras.putString("pid", nextplux);
				extras.putString("ONEPLU", "0");
				extras.putString("IMGCIS","1");
				in.putExtras(extras);
				startActivity(in);
				finish();
			}
		});}
		else
		{
			// Single-product mode: no saving or paging, so all three buttons are removed from the
			// layout.
			btnnext = (Button) findViewById(R.id.btnnext);
			btnprev = (Button) findViewById(R.id.btnprev);
			btnSave = (Button) findViewById(R.id.btnSave);
			
			btnSave.setVisibility(View.GONE);
            btnprev.setVisibility(View.GONE);
            btnnext.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Passes every touch to the gesture detector first, then dispatches it normally, so swipes are
	 * noticed even over child views while those views still get their events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Works in two passes: the first switch shows a hint toast and the second performs the
	 * navigation. Swipes 3 and 4 are ignored unless oneplu is "0".
	 */
	@Override
	public void onSwipe(int direction) {
		String str = "";

		// directions 1 and 2 switch the image, 3 and 4 switch the product
		switch (direction) {

		case 1:
			str = getString(R.string.popisbtndn);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			break;
			
		case 3:
			if (oneplu.equals("0")) {
			str = getString(R.string.popisbtnnext);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();}
			break;

		case 4:
			if (oneplu.equals("0")) {
			str = getString(R.string.popisbtnprev);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();}
			break;
			
		case 2:
			str = getString(R.string.popisbtnup);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			
			break;
			
		default:
			break;

		

		}
		
		// Swipes 1 and 2 keep the same pid and mode and only change IMGCIS, so the new instance
		// reloads the same details with another picture.
		switch (direction) {
		case 2:
			// next image number, 4 wraps to 1
			
			int downobri=Integer.parseInt(imgcis);
			downobri = downobri+1;
			// Cycles forward through four slots; for example, "4" becomes 5, which wraps to 1.
			if (downobri==5)
			{
				downobri = 1;
			}
			String downobrs = (new StringBuilder().append(downobri).toString());
			
			Intent intent3 = getIntent();
			Intent in3 = new Intent(getApplicationContext(),
					ObrazokTovActivity.class);
			Bundle extras3 = new Bundle();
			extras3.putString("pid", pid);
			extras3.putString("ONEPLU",oneplu );
			extras3.putString("IMGCIS", downobrs);
			
			in3.putExtras(extras3);
			startActivity(in3);
			finish();
			
			
			break;
		
			
		case 1:
			// previous image number, 1 wraps to 4
			
			int upobri=Integer.parseInt(imgcis);
			upobri = upobri-1;
			// Cycles backward; for example, "1" becomes 0, which wraps to 4.
			if (upobri==0)
			{
				upobri = 4;
			}
			String upobrs = (new StringBuilder().append(upobri).toString());
			
			Intent intent2 = getIntent();
			Intent in2 = new Intent(getApplicationContext(),
					ObrazokTovActivity.class);
			Bundle extras2 = new Bundle();
			extras2.putString("pid", pid);
			extras2.putString("ONEPLU", oneplu);
			extras2.putString("IMGCIS", upobrs);
			
			in2.putExtras(extras2);
			startActivity(in2);
			finish();
			
			
			break;
			
		// The id comes from the text set by the details response. The new product always opens at
		// image slot 1.
		case 3:
			
			// dalsi tovar v zozname
			inputPluNext = (TextView) findViewById(R.id.inputPluNext);
			nextplux = inputPluNext.getText().toString();

			if (oneplu.equals("0")) {
				Intent intent = getIntent();
				Intent in = new Intent(getApplicationContext(),
						ObrazokTovActivity.class);
				Bundle extras = new Bundle();
				extras.putString("pid", nextplux);
				extras.putString("ONEPLU", "0");
				extras.putString("IMGCIS","1");
				in.putExtras(extras);
				startActivity(in);

				finish();
			}
			break;
		case 4:
			// predosly tovar v zozname
			inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
			prevplux = inputPluPrev.getText().toString();
			
			if (oneplu.equals("0")) {
				Intent intent = getIntent();
				Intent in = new Intent(getApplicationContext(),
						ObrazokTovActivity.class);
				Bundle extras = new Bundle();
				extras.putString("pid", prevplux);
				extras.putString("ONEPLU", "0");
				extras.putString("IMGCIS","1");
				in.putExtras(extras);
				startActivity(in);

				finish();
			}
			break;
		default:
			break;
		}

		
	}

	@Override
	public void onDoubleTap() {
		Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Chooses the picture file from the server host, fir, pid and image slot, and shows the
	 * decoded bitmap.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {

				String serverx = inputEdiServer.getText().toString();
				String delims = "[/]+";
				// Element 0 is the text before the first "/", used as the host; the full server
				// text is sent separately in GetProductDetails.
				String[] serverxxx = serverx.split(delims);

				String firpidx = inputFirPid.getText().toString();
				String delims2 = "[/]+";
				// Uses the FIR/PID layout written in onCreate: index 1 is the fir and index 3 is
				// the pid.
				String[] firpidxxx = firpidx.split(delims2);

								
				///////////////////////////////////////////////////
				//JPG PRIPONA PRISLUSNEHO OBRAZKA				
				///////////////////////////////////////////////////
				String URL="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/amaterial/d"+firpidxxx[3]+".jpg";
				if (imgcis.equals("2")){
					URL="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/bmaterial/d"+firpidxxx[3]+".jpg";
					      }
				
				if (imgcis.equals("3")){
					URL="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/cmaterial/d"+firpidxxx[3]+".jpg";
					      }
				
				if (imgcis.equals("4")){
					URL="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/dmaterial/d"+firpidxxx[3]+".jpg";
					      }
				
				///////////////////////////////////////////////////
				//PNG PRIPONA PRISLUSNEHO OBRAZKA				
				///////////////////////////////////////////////////
				
				String URL2 = "http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/amaterial/d"+firpidxxx[3]+".png";
				// Same folder choice as the jpg URL, used only as the fallback.
				if (imgcis.equals("2")){
					URL2="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/bmaterial/d"+firpidxxx[3]+".png";
					      }
				
				if (imgcis.equals("3")){
					URL2="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/cmaterial/d"+firpidxxx[3]+".png";
					      }
				
				if (imgcis.equals("4")){
					URL2="http://"+serverxxx[0]+"/dokumenty/FIR"+firpidxxx[1]+"/dmaterial/d"+firpidxxx[3]+".png";
					      }
				
			return download_Image(URL,URL2);

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Closes the dialog that GetProductDetails opened, whether or not its own request has
			// finished yet.
			pDialog2.dismiss();
			ImageView mChart = (ImageView) findViewById(R.id.obrtov);
			// A null result from two failed downloads clears the ImageView.
			mChart.setImageBitmap(result);
		}

		// tries the jpg image first, the png one if that fails
		private Bitmap download_Image(String url, String url2) {

			// Stays null if the connection throws or if BitmapFactory cannot decode the stream.
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e("Hub", "Error getting the image from server : "
						+ e.getMessage().toString());
}
			  // The png URL is tried when the jpg attempt threw or decoded to null.
			  if(bm==null)
			    {
				         try{
				        	 URL aURL = new URL(url2);
				                URLConnection conn = aURL.openConnection();
				                conn.connect();
				                InputStream is = conn.getInputStream();
				                BufferedInputStream bis = new BufferedInputStream(is);
				                bm = BitmapFactory.decodeStream(bis);
				                bis.close();
				                is.close();
				         }
				         catch(IOException d)
				         {

				     Log.e("Hub","Error getting the image from server : " + d.getMessage().toString());

				         }
				    }

			// Null when both attempts fail.
			return bm;
		}
	}

	/**
	 * Background Async Task to Get complete product details
	 * */
	class GetProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Runs on the main thread during execute(), before either task's background work
			// starts.
			super.onPreExecute();
			pDialog2 = new ProgressDialog(ObrazokTovActivity.this);
			pDialog2.setMessage(getString(R.string.progallproducts));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(true);
			pDialog2.show();
		}

		/**
		 * Getting product details in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			// the request runs here, off the main thread

						String prmall = inputAll.getText().toString();
						// The full server text goes into the serverx parameter, while only the
						// part before the first "/" forms the request URL's host.
						String serverx = inputEdiServer.getText().toString();
						
				// vyparsuj server
						String delims = "[/]+";
						String[] serverxxx = serverx.split(delims);

						
						String userx = inputEdiUser.getText().toString();
						// Building Parameters
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						// pid comes from the intent, and the other three values are the composite
						// TextView strings built in onCreate.
						params.add(new BasicNameValuePair("pid", pid));
						params.add(new BasicNameValuePair("serverx", serverx));
						params.add(new BasicNameValuePair("userx", userx));
						params.add(new BasicNameValuePair("prmall", prmall));

						// getting product details by making HTTP request
						// Note that product details url will use GET request
						JSONObject json = jsonParser.makeHttpRequest(
								"http://" + serverxxx[0]
										+ "/androidpinkl/get_product_obr_details.php",
								"GET", params);
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// Switches to the main thread for parsing and view updates, because views may only
				// be changed there.
				@Override
				public void run() {
					// Check for success tag
					int success;
					try {

						// check your log for json response
						Log.d("Single Product Details", json.toString());

						// json success tag
						success = json.getInt(TAG_SUCCESS);
						// Any other success value leaves every view unchanged.
						if (success == 1) {
							// successfully received product details
							JSONArray productObj = json
									.getJSONArray(TAG_PRODUCT); // JSON Array

							// get first product object from JSON Array
							JSONObject product = productObj.getJSONObject(0);

							// product with this pid found
							// Edit Text

							txtName = (TextView) findViewById(R.id.inputName);
							txtPrice = (TextView) findViewById(R.id.inputPrice);
							txtDesc = (TextView) findViewById(R.id.inputDesc);

							// nextPLU previous PLU
							inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
							inputPluNext = (TextView) findViewById(R.id.inputPluNext);

							// display product data in EditText
							txtName.setText(product.getString(TAG_NAME));
							txtPrice.setText(product.getString(TAG_PRICE));
							txtDesc.setText(product.getString(TAG_DESCRIPTION));

							// nastavenie dalsi predchadzajuci plu
							inputPluPrev.setText(product
									.getString(TAG_PREVPLU));
							// These ids are what the next and previous buttons and swipes later
							// read back.
							inputPluNext.setText(product
									.getString(TAG_NEXTPLU));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			// The result is unused, since the UI is updated inside the Runnable above.
			return null;
		}

		/**
		 * Does nothing; the progress dialog is closed by DownloadImagesTask instead.
		 */
		@Override
		protected void onPostExecute(String file_url) {
		}
	}

}
