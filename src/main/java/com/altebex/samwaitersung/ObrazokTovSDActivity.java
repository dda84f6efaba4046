/*
 * Shows one product from a products.xml file on external storage, with one of up to four pictures
 * of it, and lets the user move between products and pictures. onCreate reads the pid, ONEPLU and
 * IMGCIS extras and fills the status labels. It then starts GetProductDetails, which fills the
 * name, price, description and the previous and next product ids. It also starts
 * DownloadImagesTask, which decodes the picture file chosen by the pid in the FIR/PID label and by
 * the IMGCIS folder number. Every move, by button or swipe, starts a fresh copy of this activity
 * with new extras and finishes the current one. When ONEPLU is not "0", the save, previous and
 * next controls are hidden and product swipes do nothing, but picture swipes still work.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives swipe and double-tap callbacks from SimpleGestureFilter, which is fed every touch by
 * dispatchTouchEvent.
 */
public class ObrazokTovSDActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Created in GetProductDetails.onPreExecute and dismissed in DownloadImagesTask.onPostExecute,
	 * so one dialog covers both loads. execute() runs onPreExecute on the calling thread, so
	 * starting GetProductDetails first sets this field before the image task can finish.
	 */
	private ProgressDialog pDialog2;
	JSONParser jsonParser = new JSONParser();

	// XML node names
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	BufferedReader in;
	String pid;
	Button btnSave,btnprev,btnnext;
	TextView txtName, txtPrice, txtDesc;
	TextView inputPluPrev, inputPluNext, inputFirPid, inputEdiServer, inputEdiUser, inputEdiDruhid, inputAll;
	/**
	 * oneplu "0" means browsing mode with navigation, and imgcis is the picture number as a
	 * string, which the swipe and navigation code keep within 1 to 4.
	 */
	String prevplux,nextplux,oneplu,imgcis,mno,hod;
	String mnozs;	
	int mnozi;

	static final String NODE_PID = "pid"; 
	static final String NODE_NAME = "name";
	static final String NODE_PRICE = "price";
	static final String NODE_CAT = "ckat";

	static final String NODE_DESC = "desc";
	/**
	 * pidp and pidn carry the previous and next product ids, which become the targets of the
	 * previous and next controls.
	 */
	static final String NODE_PIDP = "pidp";
	static final String NODE_PIDN = "pidn";
	static final String NODE_PIDM = "pidm";
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obrazok_tov);
		detector = new SimpleGestureFilter(this,this);
		// get intent data
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// The three extras are read without checks, so callers must supply pid, ONEPLU and IMGCIS;
		// oneplu is later compared and imgcis parsed as an integer.
		pid = extras.getString("pid");
		oneplu = extras.getString("ONEPLU");
		imgcis = extras.getString("IMGCIS");
		inputAll = (TextView) findViewById(R.id.inputAll);
		String showall = ("Triedenie/"+SettingsActivity.getOrderByColumn(this)+"/DESC/"+SettingsActivity.getOrderDesc(this));
		inputAll.setText(showall);
		inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
		inputEdiServer.setText(SettingsActivity.getServerName(this));
		inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
		String showuser = ("Nick/"+SettingsActivity.getNickName(this)+"/ID/"+SettingsActivity.getUserId(this)+"/druhID/"+SettingsActivity.getDruhId(this)+"/Doklad/"+SettingsActivity.getDoklad(this));
		inputEdiUser.setText(showuser);
		inputFirPid = (TextView) findViewById(R.id.inputFirPid);
		// DownloadImagesTask later splits this text to recover the pid, so it must be set before
		// that task starts.
		String showfirpidoneplu = ("FIR/"+SettingsActivity.getFir(this)+"/PID/"+pid+"/ONEPLU/"+oneplu);
		inputFirPid.setText(showfirpidoneplu);
		// Loading products in Background Thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The details task is started first so that its onPreExecute creates the progress dialog
		// that the image task dismisses.
		new GetProductDetails().execute();
		//LOAD IMAGE
		new DownloadImagesTask().execute();
		

		if(oneplu.equals("0")){
			// save button
			btnSave = (Button) findViewById(R.id.btnSave);
			// button click event
			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// starting new activity
					Intent in = new Intent(getApplicationContext(),UlozTovSDActivity.class);
					// sending pid to next activity
					in.putExtra("pid", pid);

					// finish() drops this screen, so the back stack does not grow with each step;
					// UlozTovSDActivity receives only the pid.
					startActivity(in);
					finish();
				}
			});	

			// getting previous PLU no.
			btnprev = (Button) findViewById(R.id.btnprev);
			// button click event
			btnprev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
					// The previous id is whatever GetProductDetails placed in this label from
					// pidp; if no product matched, the label keeps its earlier text.
					prevplux = inputPluPrev.getText().toString();
					getIntent();
						
					Intent prevone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
	                Bundle extras = new Bundle();
	                extras.putString("pid", prevplux);
	                extras.putString("ONEPLU", "0");
	                // Moving to another product restarts at picture 1 and keeps browsing mode.
	                extras.putString("IMGCIS", "1");
	                prevone.putExtras(extras);
	                startActivity(prevone);
	                finish();
						
				}
			});

			// getting next PLU no.
			btnnext = (Button) findViewById(R.id.btnnext);
			// button click event
			btnnext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					inputPluNext = (TextView) findViewById(R.id.inputPluNext);
					nextplux = inputPluNext.getText().toString();
					getIntent();
						
					Intent nextone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
	                Bundle extras = new Bundle();
	                extras.putString("pid", nextplux);
	                extras.putString("ONEPLU", "0");
	                extras.putString("IMGCIS", "1");
	                nextone.putExtras(extras);
	                startActivity(nextone);
	                finish();
						
				}
				});
			}else{
			btnnext = (Button) findViewById(R.id.btnnext);
			btnprev = (Button) findViewById(R.id.btnprev);
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setVisibility(View.GONE);
			btnprev.setVisibility(View.GONE);
			btnnext.setVisibility(View.GONE);
			}
		
	}

	
	private SimpleGestureFilter detector;
	  /**
	   * Every touch goes to the gesture filter first, so swipes over child views are still seen;
	   * the normal dispatch result is returned, so buttons keep working.
	   */
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent me){
		  // Call onTouchEvent of SimpleGestureFilter class
		  detector.onTouchEvent(me);
		  return super.dispatchTouchEvent(me);
	  }
	  /**
	   * Direction codes come from SimpleGestureFilter: 1 and 2 change the picture, and 3 and 4 go
	   * to the next and previous product. The first switch only shows a hint toast, and the second
	   * one acts.
	   */
	  @Override
	  public void onSwipe(int direction) {
		  String str = "";
		  
	    switch (direction) {
	      case 2 :

	  str = getString(R.string.popisbtnup);
	  Toast.makeText(this, str, Toast.LENGTH_SHORT).show(); 

		  break;
	      case 1 :
	    	  

	  str = getString(R.string.popisbtndn);
	  Toast.makeText(this, str, Toast.LENGTH_SHORT).show(); 

	        break;
	      case 3 :
	    	  
	     if(oneplu.equals("0")) {
	  str = getString(R.string.popisbtnnext);
	  Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	    	  }
		break;
	      case 4 :
		    	  
		     if(oneplu.equals("0")) {  
		  str = getString(R.string.popisbtnprev);
		  Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		     }     
			        break;
	    }
	    switch (direction) {
	      case 2 : {
	    	  
	    	  // increase image number, wrapping from 4 to 1
	    	  	int downobri = Integer.parseInt(imgcis);
		    	// Example: imgcis "4" becomes 5, which wraps to 1, so the relaunch loads from the
		    	// aimage folder.
		    	int downobri2 = ++downobri;
		    	if (downobri2 == 5) { downobri2 = 1; }
		    	String downobrs = String.valueOf(downobri2);
		    	
		    	  
	  getIntent();
        Intent prevone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
        Bundle extras = new Bundle();
        extras.putString("pid", pid);
        // pid and ONEPLU are passed on unchanged, so only the picture changes and single-product
        // mode stays in force.
        extras.putString("ONEPLU", oneplu);
        extras.putString("IMGCIS", downobrs);
        prevone.putExtras(extras);
        startActivity(prevone);
        finish();
   
	         break;
	      }
	      case 1 : {
	    	  
	        // decrease image number, wrapping from 1 to 4
	    	  int upobri = Integer.parseInt(imgcis);
	    	// Example: imgcis "1" gives 0, which is replaced by 4, so the dimage folder is used
	    	// next.
	    	int upobri2 = upobri - 1;
	    	if (upobri2 == 0) { upobri2 = 4; }
	    	String upobrs = String.valueOf(upobri2);
	    	  
	        getIntent();
	       	Intent nextone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
	        Bundle extras3 = new Bundle();
	        extras3.putString("pid", pid);
	        extras3.putString("ONEPLU", oneplu);
	        extras3.putString("IMGCIS", upobrs);
	        nextone.putExtras(extras3);
	        startActivity(nextone);
	        finish();
	    	 
	         break;
	      }
	      case 3  :

		    	  
	  // Swipe 3 mirrors the next button: the target id comes from the label and the picture resets
	  // to 1. The label is read in either mode, but only the relaunch is gated on oneplu.
	  inputPluNext = (TextView) findViewById(R.id.inputPluNext);
		nextplux = inputPluNext.getText().toString();
			if(oneplu.equals("0")) {
	    getIntent();
	    Intent nextone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
        Bundle extras2 = new Bundle();
        extras2.putString("pid", nextplux);
        extras2.putString("ONEPLU", "0");
        extras2.putString("IMGCIS", "1");
        nextone.putExtras(extras2);
        startActivity(nextone);
		finish();
		} 
		  break;
	      case 4   :
	    	  
	    	  inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
		    	prevplux = inputPluPrev.getText().toString();
				if(oneplu.equals("0")) {
			getIntent();
		    Intent prevone = new Intent(getApplicationContext(),ObrazokTovSDActivity.class); 
		    Bundle extras = new Bundle();
            extras.putString("pid", prevplux);
            extras.putString("ONEPLU", "0");
            extras.putString("IMGCIS", "1");
            prevone.putExtras(extras);
            startActivity(prevone);	
				finish();
				}
			 break;
	    }
	  }
	 
	  @Override
	  public void onDoubleTap() {
	    
		Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
		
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
			super.onPreExecute();
			pDialog2 = new ProgressDialog(ObrazokTovSDActivity.this);
			pDialog2.setMessage(getString(R.string.progallproducts));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(true);
			pDialog2.show();

		}

		/**
		 * Getting product details in background thread
		 * */
		protected String doInBackground(String... params) {

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// The whole file lookup runs inside this Runnable on the UI thread, so the
				// background thread only posts it and returns at once.
				public void run() {
				    txtName = (TextView) findViewById(R.id.inputName);
					txtPrice = (TextView) findViewById(R.id.inputPrice);
					txtDesc = (TextView) findViewById(R.id.inputDesc);
					inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
					inputPluNext = (TextView) findViewById(R.id.inputPluNext);

                    XMLDOMParser parser = new XMLDOMParser();
                         
                    // Any exception, including a missing file, is caught with no message, leaving
                    // the fields unfilled.
                    try {
              				// get path of the stored product list
              				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
              				String fileName = "/altebex/products.xml";
              				File myFile = new File(baseDir + File.separator + fileName);
                         
              				// The whole file is parsed into a document, and each product element
              				// is then read child by child through getValue.
              				NodeList nodeList = parser.getDocument(new FileInputStream(myFile)).getElementsByTagName(TAG_PRODUCT);

       	for (int i2 = 0; i2 < nodeList.getLength(); i2++) {
              			Element e = (Element) nodeList.item(i2);     

              				String idx = parser.getValue(e, NODE_PID);
              	            String namex = parser.getValue(e, NODE_NAME);
              	            String pricex = parser.getValue(e, NODE_PRICE);
              	            String descx = parser.getValue(e, NODE_DESC);
              	            String pidpx = parser.getValue(e, NODE_PIDP);
              	            String pidnx = parser.getValue(e, NODE_PIDN);
              				
              				// Every element is checked with no early exit, so if two products
              				// share the pid, the last one's values remain; with no match, the
              				// fields keep their earlier text.
              				if (idx.equals(pid)){
               	
              					txtName.setText(namex);
								txtPrice.setText(pricex);
				                txtDesc.setText(descx);
				                // These labels feed the previous and next buttons and swipes 3 and
				                // 4.
				                inputPluPrev.setText(pidpx);
				                inputPluNext.setText(pidnx);
              	                              	
              				}       
        				}       

              		} catch (Exception e1) {
              			}
				}
			});
			
			// The result is null because the values are written straight into the views.
			return null;
		}
	}

		  // image load using asynch task
		  public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		       /**
		        * The file name is derived from the FIR/PID label rather than from the task
		        * arguments.
		        */
		       @Override
		       protected Bitmap doInBackground(String... urls) {
	      //find pid
		   String firpidx = inputFirPid.getText().toString();
		   String delims2 = "/";
		   String[] firpidxxx = firpidx.split(delims2);

  	       // The FIR/PID/ONEPLU label built in onCreate splits on "/" into FIR, fir, PID, pid, so
  	       // index 3 is the product id; e.g. "FIR/12/PID/305/ONEPLU/0" gives "d305.png". Changing
  	       // that label's layout or putting a "/" in fir shifts the index, and an empty fir drops
  	       // no field.
  	       String URL = ("d"+firpidxxx[3]+".png");
	       // The same base name with .jpg is the fallback when the .png is absent.
	       String URL2 = ("d"+firpidxxx[3]+".jpg");
		       
	         return download_Image(URL,URL2);

		       }

		       @Override
		       protected void onPostExecute(Bitmap result) {
		    	    // dismiss the dialog once done
		    	   pDialog2.dismiss();
		    	   ImageView mChart = (ImageView) findViewById(R.id.obrtov);
		           mChart.setImageBitmap(result);
		       }

		       private Bitmap download_Image(String url,String url2) {
		    	   Bitmap bm = null;
		    	   
		    	try {
		    	// get path where the images are stored
		    	String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		    	String fileName = "/altebex/aimage/"+url;
		    	// imgcis "2", "3" and "4" choose bimage, cimage and dimage; any other value,
		    	// including "1", keeps aimage. Example: "d305.png" with imgcis "3" gives
		    	// /altebex/cimage/d305.png under the external storage root.
		    	if (imgcis.equals("2")) {
		    		fileName = "/altebex/bimage/"+url;
		    		}
		    	if (imgcis.equals("3")) {
		    		fileName = "/altebex/cimage/"+url;
		    		}
		    	if (imgcis.equals("4")) {
		    		fileName = "/altebex/dimage/"+url;
		    		}
		    	String fileName2 = "/altebex/aimage/"+url2;
		    	if (imgcis.equals("2")) {
		    		fileName2 = "/altebex/bimage/"+url2;
		    		}
		    	if (imgcis.equals("3")) {
		    		fileName2 = "/altebex/cimage/"+url2;
		    		}
		    	if (imgcis.equals("4")) {
		    		fileName2 = "/altebex/dimage/"+url2;
		    		}
		    	//use the png if it exists, otherwise the jpg
				File myFile = new File(baseDir + File.separator + fileName);
		    	 if(myFile.exists()){
		         	 FileInputStream fIn = new FileInputStream(myFile);
					  BufferedInputStream bis = new BufferedInputStream(fIn);  
					  // decodeStream returns null for data it cannot decode, and that null reaches
					  // onPostExecute.
					  bm = BitmapFactory.decodeStream(bis);
					  bis.close();
					  fIn.close();
		         }else{
					// The jpg is opened without an existence check, so if neither file exists,
					// FileInputStream throws FileNotFoundException, an IOException; it is logged
					// and bm stays null.
					File myFile2 = new File(baseDir + File.separator + fileName2);  
		         	 FileInputStream fIn = new FileInputStream(myFile2);
					  BufferedInputStream bis = new BufferedInputStream(fIn);  
					  bm = BitmapFactory.decodeStream(bis);
					  bis.close();
					  fIn.close();
		         }
			  
				} catch (IOException e) {
		    	Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
		    	}

		    	return bm;
				}
		       
		   }
}
