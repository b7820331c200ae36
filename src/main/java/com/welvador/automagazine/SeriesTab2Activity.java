/*
 * Lists the cars of one series. The inherited loader fetches Constant.SERIES_CARS for the intent's
 * SeriesID, parseItem turns each JSON object into a SeriesCarInfo, and createAdapter binds the
 * finished list.
 */
package com.welvador.automagazine;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.welvador.automagazine.adapter.SeriesCarInfoListAdapter;
import com.welvador.automagazine.entity.SeriesCarInfo;
import com.welvador.automagazine.util.Constant;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Second tab of CarIntroductionActivity: the cars of the series, from Constant.SERIES_CARS.
 */
public class SeriesTab2Activity extends SeriesTabListActivity<SeriesCarInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to follow super.onCreate; showList hides the title, sets the layout and starts
		// the background request.
		showList(R.layout.series_tab_list, R.id.series_tab_listview, Constant.SERIES_CARS);
	}

	@Override
	protected SeriesCarInfo parseItem(JSONObject jsonObj) {
		// Runs on the loader thread once per array element, reading each field by its exact JSON
		// key through Constant.getStringByKey.
		SeriesCarInfo car = new SeriesCarInfo();
		car.setSeriesID(Constant.getStringByKey(jsonObj, "SeriesID"));
		car.setCarID(Constant.getStringByKey(jsonObj, "CarID"));
		car.setCarFullName(Constant.getStringByKey(jsonObj, "CarFullName"));
		car.setJB2(Constant.getStringByKey(jsonObj, "JB2"));
		car.setJB3(Constant.getStringByKey(jsonObj, "JB3"));
		car.setJB5(Constant.getStringByKey(jsonObj, "JB5"));
		car.setJB8(Constant.getStringByKey(jsonObj, "JB8"));
		car.setJG(Constant.getStringByKey(jsonObj, "JG"));
		car.setImg(Constant.getStringByKey(jsonObj, "img"));
		return car;
	}

	@Override
	protected ListAdapter createAdapter(ArrayList<SeriesCarInfo> list) {
		// The loader's handler calls this on the main thread after the whole list is read.
		return new SeriesCarInfoListAdapter(this, list);
	}
}
