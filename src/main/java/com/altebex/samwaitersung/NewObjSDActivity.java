/*
 * Shows the current document number under a confirmation dialog for a new order. Yes starts
 * UlozObjSDActivity and closes this screen, and no only closes it, so this screen changes nothing
 * itself.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the current document number and asks whether to start a new order; yes lets
 * UlozObjSDActivity empty the basket.
 */
public class NewObjSDActivity extends Activity {

	TextView inputAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_obj);
		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(SettingsActivity.getDoklad(this));

		// The dialog is shown over the new_obj layout, so the document number stays visible while
		// the user decides.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.oknedok))
				.setMessage(getString(R.string.oknedokmes))
				.setPositiveButton(getString(R.string.textyes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getApplicationContext(),
										UlozObjSDActivity.class));
								finish();
							}
						})
				.setNegativeButton(getString(R.string.textno),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}
}
