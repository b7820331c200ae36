/*
 * Lists the dealers of one series. Constant.AGENCY is fetched for the intent's SeriesID on a
 * background thread, each JSON object becomes a SalerEntity with price, name, address and phone,
 * and CarSeriesSalerLVAdapter binds the list.
 */
package com.welvador.automagazine;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.welvador.automagazine.adapter.CarSeriesSalerLVAdapter;
import com.welvador.automagazine.entity.SalerEntity;
import com.welvador.automagazine.util.Constant;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fourth tab of CarIntroductionActivity: the dealers of the series, from Constant.AGENCY. The
 * contact icon of a row opens the dialer.
 */
public class SeriesTab4Activity extends SeriesTabListActivity<SalerEntity> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same list layout and list id as the cars tab.
		showList(R.layout.series_tab_list, R.id.series_tab_listview, Constant.AGENCY);
	}

	@Override
	protected SalerEntity parseItem(JSONObject jsonObj) {
		// SalerEntity starts every field as "", and each setter below replaces it with what
		// getStringByKey returns.
		SalerEntity saler = new SalerEntity();
		saler.setBasic_price(Constant.getStringByKey(jsonObj, "basic_price"));
		saler.setFullcompanyname(Constant.getStringByKey(jsonObj, "fullcompanyname"));
		saler.setAddress(Constant.getStringByKey(jsonObj, "address"));
		saler.setTelphone(Constant.getStringByKey(jsonObj, "telphone"));
		return saler;
	}

	@Override
	protected ListAdapter createAdapter(ArrayList<SalerEntity> list) {
		return new CarSeriesSalerLVAdapter(this, list);
	}
}
