/*
 * Shows the series description from the "gaishu" extra in one TextView, with the title bar
 * removed.
 */
package com.welvador.automagazine;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * First tab of CarIntroductionActivity: the series description handed in extra "gaishu".
 */
public class SeriesTab1Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.series_tab_desc);

		TextView desc = (TextView) findViewById(R.id.series_desc_text);
		desc.setText(getIntent().getStringExtra("gaishu"));
	}
}
