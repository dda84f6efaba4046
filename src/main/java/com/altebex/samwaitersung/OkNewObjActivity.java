/*
 * Confirms with a single dialog that a new order has begun, and finishes when OK is pressed.
 */
package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells that a new order has begun; OK closes it.
 */
public class OkNewObjActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set, so the dialog alone is shown, and only its OK button calls finish.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.oknewobj))
				.setMessage(getString(R.string.oknewobjmes))
				.setPositiveButton(getString(R.string.textok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}
}
