package com.altebex.samwaitersung;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

/**
 * My orders: SeznamFragment lists them, a chosen row shows its detail in a DetailFragment.
 */
public class VladciActivity extends FragmentActivity implements
		SeznamFragment.OnRulerSelectedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vladci);
	}

	@Override
	public void onRulerSelected(int pos) {
		SeznamFragment seznam = (SeznamFragment) getSupportFragmentManager()
				.findFragmentById(R.id.seznam);
		// the row's pid is the order number
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) seznam.getListAdapter()
				.getItem(pos);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detail, DetailFragment.newInstance(Integer.parseInt(row.get("pid"))))
				.commit();
	}
}
