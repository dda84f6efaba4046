/*
 * Shows one product from products.xml on external storage, lets the user pick a quantity and adds
 * it to the basket file kosik.csv. onCreate fills the running value and quantity from
 * SettingsActivity, wires the buttons and starts GetProductDetails, which finds the product whose
 * pid matches the incoming pid extra and fills the name, price and quantity fields.
 * SaveProductDetails reads those same fields and appends one semicolon-separated row to kosik.csv.
 * It adds price times quantity, and the quantity, to the running totals, stores them under
 * "hodnota" and "mnozstvo" in the default SharedPreferences and returns result code 100.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UlozTovSDActivity extends Activity {

	/**
	 * txtName, txtPrice, txtDesc and inputMnoz are looked up only inside the GetProductDetails
	 * runnable, not in onCreate, so the Save, plus and minus buttons rely on that runnable having
	 * run first.
	 */
	EditText txtName;
	EditText txtPrice;
	EditText txtDesc;
	EditText txtCreatedAt;
	EditText inputMnoz;
	Button btnSave;
    Button btninfo;
    Button btnPlus;
    Button btnMinus;

    TextView inputEdiDruhid;
    /**
     * inputEdiServer and inputEdiUser hold the running value and quantity as text;
     * SaveProductDetails parses both as floats and adds the new row to them.
     */
    TextView inputEdiServer;
    TextView inputEdiUser;

    BufferedReader in;

	/**
	 * pDialog belongs to SaveProductDetails and pDialog2 to GetProductDetails, so neither task
	 * dismisses the other's dialog.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog pDialog2;



	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// pid potrebne kvoli ziskaniu xml text z id

	private static final String TAG_PID = "pid";
	/**
	 * Same key as TAG_PID: each product element's pid child is compared with the extra that
	 * arrived under TAG_PID.
	 */
	private static final String TAG_PIDX = "pid";
	private static final String TAG_PRODUCT = "product";

	/**
	 * Product id from the launching intent, used for the XML lookup, for the info screen and as
	 * the second column of the basket row; if the extra is absent it stays null and no product
	 * matches.
	 */
	String pid;
    String mno;
    String hod;
    int mnozi;
    String mnozs;


	// XML node names
	final static String NODE_PID = "pid";
	final static String NODE_PIDM = "pidm";
	final static String NODE_PIDN = "pidn";
	final static String NODE_PIDP = "pidp";
	final static String NODE_NAME = "name";
	final static String NODE_PRICE = "price";
	final static String NODE_CAT = "ckat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);

        inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
        // Must read as a number such as "10.0", since Float.parseFloat is applied to it at save
        // time.
        inputEdiServer.setText(SettingsActivity.getDokhod(this));

        inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
        // Running item count, also parsed as a float when a row is saved.
        inputEdiUser.setText(SettingsActivity.getDokmno(this));

		// povolenie spojenia <<<-- dolezite
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Lifts the main thread's StrictMode limits; the products.xml read in GetProductDetails
		// runs on the UI thread through runOnUiThread.
		StrictMode.setThreadPolicy(policy);

		// save button
		btnSave = (Button) findViewById(R.id.btnSave);
		// button click event
		btnSave.setOnClickListener(new View.OnClickListener() {
			// Each click runs its own SaveProductDetails, and each run appends its own row to
			// kosik.csv.
			@Override
			public void onClick(View view) {
				// save product in background thread
				new SaveProductDetails().execute();
			}
		});

        // btninfo button
        btninfo = (Button) findViewById(R.id.btninfo);

        // button click event
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                // spusti aktivitu obrazok tov
                Intent detailIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
                // The bundle hands ObrazokTovSDActivity the same pid this screen looked up, plus
                // two extras both set to "1".
                Bundle extras = new Bundle();
                // posli pid aktivite ObrazokTovSDActivity
                extras.putString(TAG_PID, pid);
                extras.putString("ONEPLU", "1");
                extras.putString("IMGCIS", "1");
                detailIntent.putExtras(extras);
                startActivity(detailIntent);
            }
        });

        // plus button
        btnPlus = (Button) findViewById(R.id.btnPlus);
        // button click event
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mnozs = inputMnoz.getText().toString();
                // inputMnoz must hold an integer; GetProductDetails sets it to "1" when the
                // product is found, so one click turns "1" into "2", while "1.5" or an empty field
                // makes parseInt throw.
                int mnozi = Integer.parseInt(mnozs);
                mnozi++;
                mnozs = new StringBuilder().append(mnozi).toString();
                inputMnoz.setText(mnozs);
            }
        });

        // minus button
        btnMinus = (Button) findViewById(R.id.btnMinus);
        // button click event
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mnozs = inputMnoz.getText().toString();
                int mnozi = Integer.parseInt(mnozs);
                // The quantity stays at 1 or more.
                mnozi--;
                // Example: "2" goes to 1; "1" goes to 0 and is raised back to 1.
                if (mnozi < 1) { mnozi = 1; }
                mnozs = new StringBuilder().append(mnozi).toString();
                inputMnoz.setText(mnozs);
            }
        });

		// get intent data
		Intent i = getIntent();

		// pid z predchadzajuceho intentu
		pid = i.getStringExtra(TAG_PID);

		// Get complete product details in background thread metoda
		new GetProductDetails().execute();

	}

	/**
	 * Background Async Task to get product by id
	 * */
	class GetProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog2 = new ProgressDialog (UlozTovSDActivity.this);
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
				// The file is parsed inside this runnable on the UI thread, where the views are
				// also looked up and filled; doInBackground only posts it and returns null.
				public void run() {
					// edit text
					txtName = (EditText) findViewById(R.id.inputName);
					txtPrice = (EditText) findViewById(R.id.inputPrice);
					txtDesc = (EditText) findViewById(R.id.inputDesc);
					inputMnoz  = (EditText) findViewById(R.id.inputMnoz);

					XMLDOMParser parser = new XMLDOMParser();
                    try {
                        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String fileName= "/altebex/products.xml";
                        File myFile = new File(baseDir +File.separator+ fileName);

						// XMLDOMParser builds a DOM document from the file stream; a missing file
						// or unparsable XML ends in the catch below and leaves the fields as the
						// layout set them.
						org.w3c.dom.Document doc = parser.getDocument(new FileInputStream(myFile));

						// get a nodeList
						NodeList nodeList = doc.getElementsByTagName(TAG_PRODUCT);

						// Every product element is checked, so if several share the pid, the last
						// one's name and price remain.
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element e = (Element) nodeList.item(i);
							String idx = parser.getValue(e, TAG_PIDX);
							String namex = parser.getValue(e, NODE_NAME);
							String pricex = parser.getValue(e, NODE_PRICE);

							// A null pid never equals idx, so without the extra no field is
							// filled.
							if (idx.equals(pid)) {

								/* zobrazenie ziskanych hodnot do textovych buniek*/
								txtName.setText(namex);
								txtPrice.setText(pricex);

                                // The price field is locked so the user cannot change the price
                                // that goes into the row and the totals.
                                txtPrice.setEnabled(false);
                                txtPrice.setFocusable(false);
                                // set min.mnozstvo
                                inputMnoz.setText("1");

							}
						}
					} catch (Exception e) {
					}
				}
			});

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog2.dismiss();
		}
	}

	/**
	 * Background Async Task to Save product Details
	 * */
	class SaveProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozTovSDActivity.this);
			pDialog.setMessage(getString(R.string.progsavproduct));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving product
		 * */
		protected String doInBackground(String... args) {

			// getting updated data from EditTexts
			String name = txtName.getText().toString();
			String price = txtPrice.getText().toString();
			String description = txtDesc.getText().toString();
			// The trailing space keeps the description field non-empty, so ZmazTovSDActivity,
			// which splits rows on runs of semicolons, still finds the price at index 3 and the
			// quantity at index 5.
			description = new StringBuilder().append(description).append(" ").toString();
            String mnoz = inputMnoz.getText().toString();

            // uloz do kosik.csv
            try {
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                String fileName= "/altebex/kosik.csv";
                File myFile = new File(baseDir +File.separator+ fileName);
                if (!myFile.exists()) {
                    myFile.createNewFile();
				}
                // true opens kosik.csv in append mode, so each save adds one row after those
                // already there.
                FileOutputStream fOut = new FileOutputStream(myFile, true);
                // Each row reads id;pid;name;price;description;quantity, for example
                // 123;7;Tea;1.5;hot ;2, written with the platform default charset.
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                // nahodne id riadku od 10 do 4999
                int randomNum = new Random().nextInt(4990) + 10;
                // riadok do tabulky
                String datatxt = Integer.toString(randomNum) +";"+ pid +";"+ name +";"+ price +";"+ description +";"+ mnoz +"\n";

                // uloz polozky
                myOutWriter.append(datatxt);
                // The row is written before any number is parsed, so if a parse below fails, the
                // row stays in kosik.csv while the totals and the result are skipped and the
                // screen stays open.
                myOutWriter.close();
                fOut.close();
                // vypocet hodnota
                Float hodnotai = Float.parseFloat(inputEdiServer.getText().toString());
                Float pricein = Float.parseFloat(price);
                Float mnozin = Float.parseFloat(mnoz);
                // Example: a running value of 10.0 plus price 1.5 times quantity 2 gives 13.0,
                // stored as "13.0".
                Float hodnotap = ( pricein * mnozin );
                Float hodnotas = ( hodnotai + hodnotap );
                String hod = new StringBuilder().append(hodnotas).toString();

                // Quantities are added as floats, so 3 plus 2 is stored as "5.0", not "5".
                Float mnozstvoi = Float.parseFloat(inputEdiUser.getText().toString());
                Float mnoin = Float.parseFloat(mnoz);
                Float mnozstvos = ( mnozstvoi + mnoin );
                String mno = new StringBuilder().append(mnozstvos).toString();
                // uloz hod, a mnozstvo v sharedpreferences
                Context context = getBaseContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // These keys carry the new totals; ZmazTovSDActivity writes the same keys when a
                // row is removed.
                editor.putString("hodnota", hod).apply();
                editor.putString("mnozstvo", mno).apply();
                editor.commit();

                // vrat vysledok volajucej aktivite
                Intent i = getIntent();
                // Returns result code 100 with the launching intent to the activity that started
                // this one for a result.
                setResult(100, i);
                // zavri aktivitu
                finish();

            } catch (Exception e) {
            }
            return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product uupdated
			pDialog.dismiss();
		}
	}

}
