/*
 * Removes one row from kosik.csv and takes it out of the running totals. onCreate puts the row
 * index from the "cat" extra, and the running value and quantity from SettingsActivity, into
 * TextViews, then starts DeleteProduct, which reads them back. DeleteProduct rewrites the file
 * without the chosen row and subtracts that row's price times quantity, and its quantity. The new
 * totals go to the default SharedPreferences under "hodnota" and "mnozstvo", the keys
 * UlozTovSDActivity adds to, and MojKosikSDActivity is opened before this screen closes. Rows are
 * expected in the id;pid;name;price;description;quantity layout that UlozTovSDActivity writes.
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
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ZmazTovSDActivity extends Activity {

	TextView inputAll;
    TextView obsahKosika;
    TextView inputAllServer;
    TextView inputAllUser;
    TextView inputAllKosik;

    String zmazid;

    String pid;
    String mno;
    String hod;
    int mnozi;
    String mnozs;

	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// JSON Node names
	private static final String TAG_CAT = "cat";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmaz_tov);
        //ziska z Mojkosik hdnotu
        Intent intent = getIntent();
        // The "cat" extra is the zero-based position of the row to delete, passed on to
        // DeleteProduct as the text of inputAll.
        String zmazid = intent.getStringExtra(TAG_CAT);
        inputAllKosik = (TextView) findViewById(R.id.inputAllKosik);

		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(zmazid);

        inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		// Running value and quantity as text; DeleteProduct parses both as floats and subtracts
		// the removed row from them.
		inputAllServer.setText(SettingsActivity.getDokhod(this));

        inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		inputAllUser.setText(SettingsActivity.getDokmno(this));


		// povolenie spojenia <<<-- dolezite
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		new DeleteProduct().execute();
	}

	/**
	 * Background Async Task to Delete product
	 * */
	class DeleteProduct extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ZmazTovSDActivity.this);
			pDialog.setMessage(getString(R.string.progdelproduct));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting product
		 * */
		protected String doInBackground(String... args) {

			// subor kosik.csv, riadok je polozka
            try {
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                String fileName = "/altebex/kosik.csv";
                File myFile = new File(baseDir + File.separator + fileName);
                FileInputStream fIn = new FileInputStream(myFile);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                String aBuffer = "";
                String aDataRow = "";
                String riadokzmaz = "";
                // ir counts rows from 0 and is compared with the chosen index for every row read.
                int ir = 0;
                // poradie polozky na zmazanie
                inputAll = (TextView) findViewById(R.id.inputAll);
                String inputpid = inputAll.getText().toString();
                // Text that is not an integer throws here, and the outer catch then skips the
                // whole delete, leaving the file and totals as they were.
                int pidzmazi = Integer.parseInt(inputpid);
                // Example: with rows A, B and C and index 1, aBuffer becomes "A\nC\n" and
                // riadokzmaz becomes B; an index past the last row keeps every row and leaves
                // riadokzmaz empty.
                while ((aDataRow = myReader.readLine()) != null) {
                    if (ir < pidzmazi) {
                        // uloz polozky do buffera
                        aBuffer += aDataRow + "\n";
                    }
                    if (ir == pidzmazi) {
                        // zapamataj zmazany riadok
                        riadokzmaz += aDataRow;
                    }
                    if (ir > pidzmazi) {
                        // uloz polozky do buffera
                        aBuffer += aDataRow + "\n";
                    }
                    ir++;
                }
                inputAllKosik = (TextView) findViewById(R.id.inputAllKosik);
                // The rebuilt file text is kept in inputAllKosik and read back from that view when
                // the file is rewritten below.
                inputAllKosik.setText(aBuffer);
                myReader.close();
                // uloz aBuffer do kosik.csv
                try {
                    // This inner try lets the totals below still be updated when rewriting the
                    // file fails.
                    String kosikDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String kosikFileName = "/altebex/kosik.csv";
                    File kosikFile = new File(kosikDir + File.separator + kosikFileName);
                    // Without append mode FileOutputStream truncates kosik.csv, so the file ends
                    // up holding exactly the kept rows.
                    kosikFile.createNewFile();
                    FileOutputStream kosikOut = new FileOutputStream(kosikFile);
                    OutputStreamWriter kosikWriter = new OutputStreamWriter(kosikOut);
                    kosikWriter.append(inputAllKosik.getText());
                    kosikWriter.close();
                    kosikOut.close();
                } catch (Exception e) {
                }
                // prepocet hodnoty a mnozstva bez zmazanej polozky
                inputAllServer = (TextView) findViewById(R.id.inputAllServer);
                inputAllUser = (TextView) findViewById(R.id.inputAllUser);
                // rozdel zmazany riadok
                String delims2 = "[;]+";
                // Runs of semicolons count as one separator, so an empty field would shift the
                // indices. An empty riadokzmaz splits into one empty element, so polozkyx[3]
                // throws; an out-of-range index therefore rewrites the file unchanged and skips
                // the totals and the basket screen.
                String[] polozkyx = riadokzmaz.split(delims2);
                // Example: "123;7;Tea;1.5;hot ;2" gives price "1.5" at index 3 and quantity "2" at
                // index 5.
                String pricex = polozkyx[3];
                String mnozx = polozkyx[5];
                Float pricein = Float.parseFloat(pricex);
                Float mnozin = Float.parseFloat(mnozx);
                Float hodnotap = (pricein * mnozin);
                // Example: a running value of 13.0 minus 1.5 times 2 gives 10.0, and a quantity of
                // 5.0 minus 2 gives 3.0.
                Float hodnotas = Float.parseFloat(inputAllServer.getText().toString()) - hodnotap;
                String hod = new StringBuilder().append(hodnotas).toString();
                Float mnozstvos = Float.parseFloat(inputAllUser.getText().toString()) - mnozin;
                String mno = new StringBuilder().append(mnozstvos).toString();
                // uloz hod, a mnozstvo v sharedpreferences
                Context context = getBaseContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("hodnota", hod).apply();
                editor.putString("mnozstvo", mno).apply();
                editor.commit();
				// spusti kosik
				Intent i = new Intent(getApplicationContext(), MojKosikSDActivity.class);
                startActivity(i);
                // zatvor zmaztov
                finish();
            } catch (Exception e) {
            }
			return null;
		}



		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product deleted
			pDialog.dismiss();
		}

	}
}
