/*
 * Shows the photos of one series in a grid. Constant.SERIES_CARS_PIC is fetched for the intent's
 * SeriesID, each JSON object becomes a SeriesCarPic, and the list feeds SeriesCarPicAdapter.
 */
package com.welvador.automagazine;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.welvador.automagazine.adapter.SeriesCarPicAdapter;
import com.welvador.automagazine.entity.SeriesCarPic;
import com.welvador.automagazine.util.Constant;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Third tab of CarIntroductionActivity: the photos of the series, from Constant.SERIES_CARS_PIC.
 */
public class SeriesTab3Activity extends SeriesTabListActivity<SeriesCarPic> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A grid id works here because the loader casts the view to AbsListView, the common parent
		// of ListView and GridView.
		showList(R.layout.series_tab_grid, R.id.series_tab_gridview, Constant.SERIES_CARS_PIC);
	}

	@Override
	protected SeriesCarPic parseItem(JSONObject jsonObj) {
		SeriesCarPic pic = new SeriesCarPic();
		pic.setLmUrl(Constant.getStringByKey(jsonObj, "LmUrl"));
		pic.setLbUrl(Constant.getStringByKey(jsonObj, "LbUrl"));
		pic.setPicname(Constant.getStringByKey(jsonObj, "Picname"));
		return pic;
	}

	@Override
	protected ListAdapter createAdapter(ArrayList<SeriesCarPic> list) {
		return new SeriesCarPicAdapter(this, list);
	}
}
