/*
 * Tests, using the Robolectric application's context, for helpers the screens rest on. They cover
 * picking the image URL out of a source-image JSON string, MD5 file names, copying a raw resource
 * into app files behind a SharedPreferences flag, GET queries with an empty value, and relative
 * comment times. The tests share no state. Only the GET test turns the network on, through
 * TestSupport.online().
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.automagazine.utils.PrepareDataUtils;
import com.welvador.automagazine.utils.TimerUtils;

import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the launch, cover and article screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Supplies the resources, private files and preferences the helpers use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void sourceImgGivesTheFirstSrcAndQuotEntitiesAreDropped() throws Exception {
		// Of two entries only the first src is returned, and the &quot; inside desc must not break
		// the parse.
		assertEquals("http://img.example/a.jpg", NewsEntity.parseSourceImg(
				"[{\"src\":\"http://img.example/a.jpg\",\"desc\":\"&quot;新车&quot;\"},"
						+ "{\"src\":\"http://img.example/b.jpg\"}]"));
		// &quot; goes before the JSON is read, as util/Constant.Html2Text does
		assertEquals("http://img.example/c.jpg", NewsEntity.parseSourceImg(
				"[{\"src\":\"http://img.example/c&quot;.jpg\"}]"));
		// no src: the feed parsers keep the image unset
		for (String bad : new String[] { "", "[]", "[{\"desc\":\"x\"}]" }) {
			// Each input lacks a src (empty text, an empty array, an object without src) and must
			// throw JSONException.
			try {
				NewsEntity.parseSourceImg(bad);
				fail("no src in " + bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void md5NamesAreLowercaseHexPaddedTo32() {
		// Even an empty input gives a 32-digit lowercase hex name.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.md5(""));
		// first byte below 0x10 keeps its leading zero
		assertEquals("0cc175b9c0f1b6a831c399e269772661", CommonUtils.md5("a"));
		// the md5 of the UTF-8 bytes, as the cache names of every screen
		assertEquals("412310615ba70ac10f90dfb3036e3fb1", CommonUtils.md5("封面"));
	}

	@Test
	public void copyDataCopiesTheRawFileAndSetsItsFlagOnlyWhenTheFileIsThere() throws Exception {
		PrepareDataUtils utils = new PrepareDataUtils(app);
		SharedPreferences spf = app.getSharedPreferences("spf_app", Context.MODE_PRIVATE);
		// Cached files are named by the MD5 of the feed URL plus the extension.
		String name = CommonUtils.md5("http://www.news.example/data/newcars.xml") + ".xml";

		// The arguments are the raw resource, the target file name, and the preference key set to
		// true after the copy.
		utils.CopyData(R.raw.defaultdata_news, name, "spf_app_copyalready_news");
		assertTrue(spf.getBoolean("spf_app_copyalready_news", false));
		try (InputStream raw = app.getResources().openRawResource(R.raw.defaultdata_news)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(app.getFileStreamPath(name).toPath()));
		}

		// a raw file that is not there copies nothing, so the flag stays off
		utils.CopyData(0, "other.xml", "spf_app_copyalready_other");
		// The default here is true, so false proves the key was written as false.
		assertFalse(spf.getBoolean("spf_app_copyalready_other", true));
	}

	@Test
	public void getParamsKeepAKeyWithAnEmptyValue() throws Exception {
		TestSupport.online();
		String url = "http://library.vehicle-data.example/api/car_library_interface.php";
		// The key bid has an empty value. HttpGet must still send "bid=", so its reply equals the
		// direct fetch of the same query.
		assertEquals(TestSupport.fetch(url + "?1=1&t=series&bid="), new NetAccessUtil(app).HttpGet(url, "t=series&bid="));
	}

	@Test
	public void commentTimesReadAsHowLongAgo() {
		// getStandardDate takes epoch seconds.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", TimerUtils.getStandardDate(now - 30));
		// The extra 10 seconds keep each case inside its unit; for example, 310 s reads as 5
		// minutes.
		assertEquals("5分钟前", TimerUtils.getStandardDate(now - 5 * 60 - 10));
		assertEquals("3小时前", TimerUtils.getStandardDate(now - 3 * 3600 - 10));
		assertEquals("2天前", TimerUtils.getStandardDate(now - 2 * 86400 - 10));
		// An older time reads as a year-month-day date. Noon in the default zone keeps the
		// expected day fixed whatever zone the test runs in.
		assertEquals("2013-06-01", TimerUtils.getStandardDate(
				java.time.LocalDate.of(2013, 6, 1).atTime(12, 0)
						.atZone(java.util.TimeZone.getDefault().toZoneId()).toEpochSecond()));
	}
}
