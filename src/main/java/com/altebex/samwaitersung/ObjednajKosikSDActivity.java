/*
 * Turns the basket file on external storage into an order file once the user confirms. onCreate
 * fills three text views from SettingsActivity getters (doklad, user id, table number) and asks
 * yes or no; yes starts ObjednajKosik, no closes the screen. The task reads those views back,
 * copies /altebex/kosik.csv with a header line into /altebex/order<doklad>.csv, resets the basket
 * totals, moves doklad one up and empties the basket file. Its result is null on success or an
 * error text, which onPostExecute shows as a toast before closing.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ObjednajKosikSDActivity extends Activity {

	JSONParser jsonParser = new JSONParser();
	TextView obsahKosika;
	TextView inputAll;
	TextView inputAllServer;
	TextView inputAllUser;
	TextView inputAllKosik;
	// Progress Dialog
	private ProgressDialog pDialog;
	String hod;
	int mnozi;
	String mnozs;
	String mno;
	String pid;
	String zmazid;
	String newdok;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmaz_tov);
		inputAllKosik = (TextView) findViewById(R.id.inputAllKosik);
		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(SettingsActivity.getDoklad(ObjednajKosikSDActivity.this));
		inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		inputAllServer.setText(SettingsActivity.getUserId(ObjednajKosikSDActivity.this));
		inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		inputAllUser.setText(SettingsActivity.getCislostola(ObjednajKosikSDActivity.this));

		// Sets a policy that permits every operation, so StrictMode flags no disk or network
		// access made on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.okobjednajkosik))
				.setMessage(
						getString(R.string.okobjednajkosikmes))
				.setPositiveButton(getString(R.string.textyes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new ObjednajKosik().execute();
							}
						})
				.setNegativeButton(getString(R.string.textno),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();

	}

	/**
	 * Runs the whole order on a background thread; the String result is null when the order went
	 * through, else the message to show.
	 */
	class ObjednajKosik extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ObjednajKosikSDActivity.this);
			pDialog.setMessage(ObjednajKosikSDActivity.this
					.getString(R.string.progobjednajkosik));
			pDialog.setIndeterminate(false);
			// Back dismisses the dialog only; nothing cancels the task, so the files are still
			// written.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {

				String baseDir = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + "kosik" + ".csv";
				// Setup File path
				File myFile = new File(baseDir + File.separator + fileName);
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aBuffer = "";
				String aDataRow = "";
				int ir = 0;
				String dokladx = inputAll.getText().toString();
				String useridx = inputAllServer.getText().toString();
				String stolx = inputAllUser.getText().toString();
				// The header is added once, before the first row, so an empty kosik.csv gives an
				// empty buffer and an empty order file. Example: doklad 7, table 3 and user 12
				// give "7;3;12;" and then each basket row.
				while ((aDataRow = myReader.readLine()) != null) {
					// header line with document, table and user goes first
					if (ir == 0) {
						aBuffer += dokladx + ";" + stolx + ";" + useridx + ";"
								+ "\n";
					}
					aBuffer += aDataRow + "\n";
					ir++;
				}

				inputAllKosik = (TextView) findViewById(R.id.inputAllKosik);
				inputAllKosik.setText(aBuffer);
				myReader.close();

				// write the order file
				try {
					String baseDirx = android.os.Environment
							.getExternalStorageDirectory().getAbsolutePath();
					// The name comes from the document number, so doklad 7 writes order7.csv;
					// FileOutputStream truncates a file already there.
					String fileNamex = "/altebex/order" + dokladx + ".csv";

					File myFileX = new File(baseDirx + File.separator
							+ fileNamex);
					myFileX.createNewFile();
					FileOutputStream fOutx = new FileOutputStream(myFileX);
					OutputStreamWriter myOutWriterx = new OutputStreamWriter(
							fOutx);
					myOutWriterx.append(inputAllKosik.getText());
					myOutWriterx.close();
					fOutx.close();
				} catch (Exception ez) {
					// without the order file nothing is reset: the basket stays for another try
					throw ez;
				}

				String mno = "0";
				String hod = "0";
				// A doklad that is not a number throws here, after the order file exists; the
				// outer catch then returns the error text and the basket is kept. Otherwise "7"
				// becomes "8" for the next order.
				int i1 = Integer.parseInt(dokladx);
				i1 = i1 + 1;
				String doklads = i1 + "";
				// reset basket totals and move to the next document number
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).edit();
				// Each apply already saves its key; "hodnota" and "mnozstvo" go to "0" and
				// "doklad" to the next number.
				editor.putString("hodnota", hod).apply();
				editor.putString("mnozstvo", mno).apply();
				editor.putString("doklad", doklads).apply();
				editor.commit();

				// empty the basket file
				try {
					String baseDirx = android.os.Environment
							.getExternalStorageDirectory().getAbsolutePath();
					String fileNamex = "/altebex/kosik.csv";

					File myFileX5 = new File(baseDirx + File.separator
							+ fileNamex);
					myFileX5.createNewFile();
					// Opening without append cuts the file to zero length, so writing the empty
					// string leaves kosik.csv empty but present.
					FileOutputStream fOutxx4 = new FileOutputStream(myFileX5);
					OutputStreamWriter myOutWriterx5 = new OutputStreamWriter(
							fOutxx4);
					String prazdne = "";
					myOutWriterx5.append(prazdne);
					myOutWriterx5.close();
					fOutxx4.close();
				} catch (Exception ez) {
				}
				// finish() runs only after the order file is written and the basket reset; errors
				// in emptying the basket file are ignored and do not stop it.
				finish();

			} catch (Exception e) {
				// Any failure up to here, such as a missing kosik.csv or a failed write of the
				// order file, ends up as this message.
				return getString(R.string.chybaobj);
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String message) {
			pDialog.dismiss();

			// the order failed: say so and close the screen
			if (message != null) {
				Toast.makeText(ObjednajKosikSDActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

}
