/*
 * Reports that the chosen order does not exist using only a dialog, and finishes when OK is
 * pressed.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells that the chosen order does not exist; OK closes it.
 */
public class NodokladActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set, so this dialog is all the screen shows.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.nodoklad))
				.setMessage(getString(R.string.nodokladmes))
				.setPositiveButton(getString(R.string.textok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}
}
