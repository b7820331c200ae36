/*
 * Drives the car library tab of the main screen under Robolectric and checks each screen against
 * the JSON the test server returns for the same query. The first test walks the pages in order. It
 * covers the letter-grouped brand list with its letter strip and overlay, then a brand's series
 * grid, then a series page whose four ViewFlipper tabs are opened by clicks, and finally a model's
 * parameter table. Pages are looked up in the tab activity by their carmodel_activity index. The
 * chosen brand and car are read back from the Controller singleton that the pages share. The
 * second test holds one car's replies on the server, to check that a late answer for an earlier
 * car does not overwrite the later one.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welvador.automagazine.components.CustomLetterListView;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.utils.Constanct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brands by letter, a brand's series, a series' pages, a car's parameter table. */
@RunWith(RobolectricTestRunner.class)
public class CarLibraryTest {

	/** The texts a list or grid shows in its rows' view textId, row by row. */
	static List<String> texts(AdapterView<?> view, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no convertView, so rows that are not
			// laid out on screen are read as well.
			View row = view.getAdapter().getView(i, null, view);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/**
	 * Builds the expected texts for comparison with texts(): the field key of each element, in
	 * array order. A missing key yields an empty string through optString.
	 */
	static List<String> values(JSONArray array, String key) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			values.add(array.optJSONObject(i).optString(key));
		}
		return values;
	}

	/** What the car library stand-in answers to the query the app sends. */
	static String library(String api, String query) throws Exception {
		// The app's HttpGet sends its query after "1=1&" (getParamsKeepAKeyWithAnEmptyValue in
		// CoreRulesTest checks this), so this reply matches the one the app received for the same
		// query.
		return TestSupport.fetch(api + "?1=1&" + query);
	}

	/**
	 * Pages are used as 0 brands, 1 series list, 2 series page and 3 car page.
	 */
	static Activity page(Activity tab, int index) {
		return TestSupport.page(tab, "carmodel_activity" + index);
	}

	@Test
	public void brandsSeriesSeriesPagesAndCarParameters() throws Exception {
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_carmodel);
		// The car library is local activity "3" of the main tabs.
		Activity tab = main.getLocalActivityManager().getActivity("3");
		Activity brands = page(tab, 0);
		ListView list = (ListView) brands.findViewById(R.id.carmodellist_listview);

		// brands: one row per letter that has brands, in A-Z order, each with its brands' grid
		JSONObject library = new JSONObject(TestSupport.fetch("http://car-api.example/api/car_library_interface.php"));
		List<String> letters = new ArrayList<>();
		List<List<String>> names = new ArrayList<>();
		// Constanct.zm gives the letter order, and only letters that are keys of the reply become
		// rows, so letters without brands get no row.
		for (String letter : Constanct.zm) {
			if (library.has(letter)) {
				letters.add(letter);
				names.add(values(library.getJSONArray(letter), "BrandName"));
			}
		}
		assertTrue(letters.size() > 2);
		// The brand data arrives after the page is shown, so the check is repeated until the row
		// letters match.
		TestSupport.waitUntil("the stand-in's brands",
				() -> texts(list, R.id.carmodellist_lvitem_brandclass).equals(letters));
		for (int i = 0; i < letters.size(); i++) {
			// Row i's nested grid must list the brands of letters[i], in reply order.
			GridView grid = (GridView) list.getAdapter().getView(i, null, list).findViewById(R.id.carmodellist_lvitem_gridview);
			assertEquals(names.get(i), texts(grid, R.id.carmodellist_gvitem_name));
		}

		// touching the strip's last letter selects its row and shows the letter, for 1.5 s
		CustomLetterListView strip = (CustomLetterListView) brands.findViewById(R.id.carmodellist_letterlist);
		TextView overlay = (TextView) brands.findViewById(R.id.carmodellist_letterlist_overlay);
		int last = letters.size() - 1;
		// Touches the middle of the last letter's band. Each of n letters takes height/n, so with
		// 5 letters the touch lands at height * 4.5 / 5, which is 0.9 of the strip's height.
		TestSupport.touch(strip, MotionEvent.ACTION_DOWN, strip.getHeight() * (last + 0.5f) / letters.size());
		TestSupport.touch(strip, MotionEvent.ACTION_UP, strip.getHeight() * (last + 0.5f) / letters.size());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(letters.get(last), overlay.getText().toString());
		assertEquals(last, list.getSelectedItemPosition());
		// Running the main looper 1600 ms, just past 1.5 s, runs the delayed step that hides the
		// overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, overlay.getVisibility());

		// a brand opens its series in the same tab
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt only sees laid-out children, hence the idle above. After the selection, the
		// last visible child is the last letter's row, as the brand assertion below confirms.
		GridView lastRow = (GridView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.carmodellist_lvitem_gridview);
		lastRow.getChildAt(0).performClick();
		// The brand click stores the brand in the Controller, and its ID is the bid of the series
		// query.
		CarModelEntity brand = Controller.getInstance().getEntityBrand();
		assertEquals(names.get(last).get(0), brand.getBrandName());
		Activity seriesList = page(tab, 1);
		TestSupport.assertShows(tab, R.id.carmodel_layout_contain, seriesList);
		GridView seriesGrid = (GridView) seriesList.findViewById(R.id.carmodel_infolist_gridview);
		JSONArray series = new JSONArray(library("http://api.carlibrary.example/api/car_library_interface.php",
				"t=series&bid=" + brand.getBrandID()));
		assertTrue(series.length() > 0);
		TestSupport.waitUntil("the brand's series", () -> texts(seriesGrid, R.id.carseries_gvitem_name)
				.equals(values(series, "SeriesName")));
		assertEquals(brand.getBrandName(), ((TextView) seriesList.findViewById(R.id.carmodel_infolist_title)).getText().toString());

		// a series shows its info, then models, photos and dealers tab by tab
		seriesGrid.performItemClick(seriesGrid.getChildAt(0), 0, 0);
		// The click above used position 0, so the series page queries the first series' ID.
		long sid = series.getJSONObject(0).getLong("SeriesID");
		Activity seriesPage = page(tab, 2);
		TestSupport.assertShows(tab, R.id.carmodel_layout_contain, seriesPage);
		JSONObject detail = new JSONObject(library("http://autolib.example/api/car_library_interface.php",
				"t=series_detail&source=1&sid=" + sid));
		TextView name = (TextView) seriesPage.findViewById(R.id.carseries_detail_name);
		TextView desc = (TextView) seriesPage.findViewById(R.id.carseries_itemview_desc_tv);
		// Waits on the description, then checks the name from the same reply.
		TestSupport.waitUntil("the series info", () -> desc.getText().toString().equals(detail.optString("Desc")));
		assertEquals(detail.getString("SeriesName"), name.getText().toString());
		ViewFlipper flipper = (ViewFlipper) seriesPage.findViewById(R.id.carseries_contain_viewflipper);
		// Child 0 is the info tab. The three clicks below switch to children 1, 2 and 3.
		assertEquals(0, flipper.getDisplayedChild());

		seriesPage.findViewById(R.id.carseries_series_layout).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		ListView models = (ListView) seriesPage.findViewById(R.id.itemview_carmodel_listview);
		List<String> modelNames = values(new JSONArray(library("http://autolib.example/api/car_library_interface.php",
				"t=haoche_car&sid=" + sid)), "CarFullName");
		TestSupport.waitUntil("the models", () -> texts(models, R.id.itemview_carmodelitem_name).equals(modelNames));
		// lists and grids inside the page's scroll view are as tall as all their rows
		shadowOf(Looper.getMainLooper()).idle();
		// Child count equals the row count only when every row is laid out, none left off screen.
		assertEquals(modelNames.size(), models.getChildCount());

		seriesPage.findViewById(R.id.carseries_photo_layout).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		GridView photos = (GridView) seriesPage.findViewById(R.id.itemview_photo_gridview);
		// The photo query asks for 12 pictures, and rows are compared by Picname in reply order.
		List<String> photoNames = values(new JSONArray(library("http://photolib.example/api/car_picture_interface.php",
				"t=series&limit=12&id=" + sid)), "Picname");
		TestSupport.waitUntil("the photos", () -> texts(photos, R.id.carseries_gvitem_name).equals(photoNames));

		seriesPage.findViewById(R.id.carseries_saler_layout).performClick();
		assertEquals(3, flipper.getDisplayedChild());
		ListView dealers = (ListView) seriesPage.findViewById(R.id.itemview_saler_listview);
		JSONArray dealerList = new JSONArray(library("http://dealerprice.example/interface/car_saleman_price_interface.php",
				"show=autobeta&seriesid=" + sid + "&brandid=" + brand.getBrandID()));
		// At least one dealer is needed, since the first dealer's contact button is clicked below.
		assertTrue(dealerList.length() > 0);
		TestSupport.waitUntil("the dealers", () -> texts(dealers, R.id.itemview_saler_name)
				.equals(values(dealerList, "fullcompanyname")));
		shadowOf(Looper.getMainLooper()).idle();
		dealers.getChildAt(0).findViewById(R.id.itemview_saler_contact).performClick();
		Intent dial = shadowOf(seriesPage).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI's scheme-specific part, trimmed, must equal the first dealer's telphone
		// field.
		assertEquals(dealerList.getJSONObject(0).getString("telphone"), dial.getData().getSchemeSpecificPart().trim());

		// a model opens the car page; its parameter tab shows the titled sections
		seriesPage.findViewById(R.id.carseries_series_layout).performClick();
		// Back on the models tab, idling lays the list out again so that child 0 exists for the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		models.performItemClick(models.getChildAt(0), 0, 0);
		Activity carPage = page(tab, 3);
		TestSupport.assertShows(tab, R.id.carmodel_layout_contain, carPage);
		TextView carName = (TextView) carPage.findViewById(R.id.carseries_detail_name);
		TestSupport.waitUntil("the car page", () -> carName.getText().toString().equals(modelNames.get(0)));
		// On the car page the same series_layout id opens flipper child 4, the parameter tab.
		carPage.findViewById(R.id.carseries_series_layout).performClick();
		assertEquals(4, ((ViewFlipper) carPage.findViewById(R.id.carseries_contain_viewflipper)).getDisplayedChild());
		ListView params = (ListView) carPage.findViewById(R.id.itemview_carparam_listview);
		List<String> titles = Arrays.asList(carPage.getResources().getStringArray(R.array.car_param_bartitles));
		// The title array holds at least 16 entries, and its first 16 head the table's sections.
		TestSupport.waitUntil("the parameter table",
				() -> texts(params, R.id.cardetail_lvitem_bartitle).equals(titles.subList(0, 16)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, params.getChildCount());
		// Section 0 lists every key of car_param_jb, each as a laid-out row.
		ListView basics = (ListView) params.getChildAt(0).findViewById(R.id.cardetail_lvitem_listview);
		List<String> keys = Arrays.asList(carPage.getResources().getStringArray(R.array.car_param_jb));
		assertEquals(keys, texts(basics, R.id.cardetail_lvitem_lvitem_key));
		assertEquals(keys.size(), basics.getChildCount());
		JSONObject car = new JSONObject(library("http://carinfo.example/api/car_library_interface.php",
				"t=detail&source=1&cid=" + Controller.getInstance().getEntityCar().getCarID()));
		// The first two basic values are the detail reply's series name and full car name.
		assertEquals(List.of(car.getString("SeriesName"), car.getString("CarFullName")),
				texts(basics, R.id.cardetail_lvitem_lvitem_value).subList(0, 2));
	}

	/** Sends the car page its broadcast for one car, as the series page does for a tapped model. */
	static void chooseCar(Activity tab, long brand, long series, long car) {
		// Only the brand, series and car IDs are set. The Controller gets the car before the
		// broadcast, and idling afterwards delivers the broadcast before chooseCar returns.
		CarModelEntity chosen = new CarModelEntity();
		chosen.setBrandID(brand);
		chosen.setSeriesID(series);
		chosen.setCarID(car);
		Controller.getInstance().setEntityCar(chosen);
		tab.sendBroadcast(new Intent(GroupCarDetailActivity.RECEIVE_NOTIFY_CARDETAIL));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the car page shows: its dealers and the first two values of its parameter table. */
	static List<Object> shown(Activity carPage) {
		ListView params = (ListView) carPage.findViewById(R.id.itemview_carparam_listview);
		// With no sections yet the car part is empty, so this can be compared before any reply
		// arrives. Otherwise section 0's values are read from a freshly built row.
		List<String> car = params.getAdapter().getCount() == 0 ? List.of() : texts((ListView) params.getAdapter()
				.getView(0, null, params).findViewById(R.id.cardetail_lvitem_listview), R.id.cardetail_lvitem_lvitem_value);
		// Returns [dealer names, up to two values]. Math.min keeps subList in range when a section
		// has fewer than two values.
		return List.of(texts((ListView) carPage.findViewById(R.id.itemview_saler_listview), R.id.itemview_saler_name),
				car.subList(0, Math.min(2, car.size())));
	}

	@Test
	public void aLateReplyForAnEarlierCarDoesNotReplaceTheLaterOne() throws Exception {
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_carmodel);
		TabCarBrandActivity tab = (TabCarBrandActivity) main.getLocalActivityManager().getActivity("3");
		// Opens the car page directly, without the brand and series steps.
		tab.showPageByIndex(3);
		Activity carPage = page(tab, 3);
		JSONObject car = new JSONObject(library("http://carinfo.example/api/car_library_interface.php",
				"t=detail&source=1&cid=6211"));
		// The expected content is that of car 6211 (brand 62, series 621), the later choice.
		List<Object> second = List.of(values(new JSONArray(library("http://dealer.example/interface/car_saleman_price_interface.php",
						"show=autobeta&seriesid=621&brandid=62&carid=6211")), "fullcompanyname"),
				List.of(car.getString("SeriesName"), car.getString("CarFullName")));
		try {
			// car 6111 is chosen first, but answered only after car 6211 is chosen and shown
			System.setProperty("stubserver.hold", "id=6111(&|$)");
			chooseCar(tab, 61, 611, 6111);
			chooseCar(tab, 62, 621, 6211);
			TestSupport.waitUntil("the second car", () -> shown(carPage).equals(second));
			// Clearing the property lets the held replies for car 6111 go out.
			System.clearProperty("stubserver.hold");
			// The replies get 1.5 s to arrive; waitUntil here only waits out the time.
			long end = System.currentTimeMillis() + 1500;
			TestSupport.waitUntil("the first car's answers", () -> System.currentTimeMillis() > end);
			// After car 6111's replies, the page must still show car 6211's dealers and values.
			assertEquals(second, shown(carPage));
		} finally {
			// Cleared again in finally, so a failure cannot leave the property set for later
			// tests.
			System.clearProperty("stubserver.hold");
		}
	}
}
