package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Finishes a placed order: empties kosik.csv, resets the stored total and quantity to "0", stores
 * the next document number and opens OkNewObjActivity.
 */
public class UlozObjSDActivity extends Activity {

	private ProgressDialog pDialog;
	TextView inputAll;
    TextView inputAllServer;
    TextView inputAllUser;
    AlertDialog.Builder dialog1;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_obj);
		// ziska zo SettingsActivity doklad objednavky
		// edit text
		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(SettingsActivity.getDoklad(this));

        inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		inputAllServer.setText(SettingsActivity.getServerName(this));

        inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		// Display only; the background task reads just inputAll, not this text.
		inputAllUser.setText("Nick/"+SettingsActivity.getNickName(this)
                +"/ID/"+SettingsActivity.getUserId(this)
                +"/druhID/"+SettingsActivity.getDruhId(this));

		// uloz objednavku v pozadi
		new CreateNewObj().execute();
	}

	/**
	 * Background Async Task to Create new order
	 * */
	class CreateNewObj extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozObjSDActivity.this);
			pDialog.setMessage(getString(R.string.progukladamobj));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating obj
		 * */
		protected String doInBackground(String... args) {
            try {
                // vyprazdni kosik.csv
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                String fileName= "/altebex/kosik.csv";
                File myFile = new File(baseDir +File.separator+ fileName);
                // The writer below truncates the file to zero length, so an existing cart is
                // emptied; the parent directory is not created here.
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                String datatxt = "";
                myOutWriter.append(datatxt);
                myOutWriter.close();
                fOut.close();
                String mno= "0";
                String hod= "0";
                // priprav cislo dokladu
                String dokladx = inputAll.getText().toString();
                // Any non-numeric document number throws here; the catch then skips the
                // preference update, and the screen shows a message and closes. "41" becomes "42".
                int dokladi = Integer.parseInt(dokladx);
                dokladi++;
                String doklads = new StringBuilder().append(dokladi).toString();
                // uloz v SharedPreferences
                Context context1 = getBaseContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context1);
                SharedPreferences.Editor editor = prefs.edit();
                // Both totals go back to "0" so the next cart starts from zero.
                editor.putString("hodnota", hod).apply();
                editor.putString("mnozstvo", mno).apply();
                editor.putString("doklad", doklads).apply();
                // Each apply() already writes asynchronously; commit() then writes again
                // synchronously, so the three values are stored before the next activity reads
                // them.
                editor.commit();
                // spusti dalsiu aktivitu
                Intent i = new Intent(getApplicationContext(), OkNewObjActivity.class);
                startActivity(i);
                // finish() runs on the background thread; onPostExecute still runs and dismisses
                // the dialog.
                finish();
            } catch (Exception e) {
                return getString(R.string.chybaobj);
            }
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String message) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// the new order failed: say so and close the screen
			if (message != null) {
				Toast.makeText(UlozObjSDActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

}
