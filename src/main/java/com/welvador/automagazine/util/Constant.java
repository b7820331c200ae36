/*
 * Holds remote endpoint templates and static helpers that fetch and parse feed data.
 * getMainPageNews downloads an XML feed, keeps a private-file copy named from the URL's MD5, falls
 * back to that copy when the network step fails, and hands the bytes to getItemsFromXml, which
 * builds MainPageItem objects. getBanners fetches a JSON array that getBannersFromJson maps to
 * Banner objects. The fetch and parse helpers print and swallow exceptions, returning whatever
 * they built so far.
 */
package com.welvador.automagazine.util;

import android.content.Context;
import android.util.Log;

import com.welvador.automagazine.entity.Banner;
import com.welvador.automagazine.entity.MainPageImg;
import com.welvador.automagazine.entity.MainPageItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Constant {
	
	/**
	 * Templates for String.format: POST_COMMENT takes two %s values and GET_COMMENT a %s post id
	 * plus a %d page, which must be an integral type or formatting throws; values are inserted
	 * without URL encoding.
	 */
	public static final String POST_COMMENT = "http://www.news-feed.example/api/wp-forpinglun.php?post_id=%s&con=%s";
	public static final String GET_COMMENT = "http://www.news-feed.example/api/wp-getpinglun.php?post_id=%s&page=%d";
	public static final String LOGIN = "http://www.news-feed.example/api/wp-forlogin.php";
	public static final String LOGIN_PARAMS = "log=%s&pwd=%s";// POST body for LOGIN (NetAccessUtil.doHttpPost), values URL-encoded: never in the URL
	
	/**
	 * Fixed addresses with no placeholders, used as they stand.
	 */
	public static final String HOME_PAGER_NEWS = "http://www.news-feed.example/data/start.xml";
	public static final String STORIES = "http://www.news-feed.example/data/story.xml";
	public static final String NEWS_ITEM = "http://www.news-feed.example/data/newcars.xml";
	public static final String DRIVE_ITEM = "http://www.news-feed.example/data/try.xml";
	public static final String PIC_ITEM = "http://www.news-feed.example/data/pic.xml";
	
	public static final String PIC_BANNER = "http://www.news-feed.example/data/applestore/store_3.xml";
	public static final String NEWS_BANNER = "http://www.news-feed.example/data/applestore/store_1.xml";
	public static final String DRIVE_BANNER = "http://www.news-feed.example/data/applestore/store_2.xml";
	
	/**
	 * BRAND has no placeholder; each template below it takes exactly one %s id, and
	 * SERIES_CARS_PIC also fixes its result limit at 12 in the query.
	 */
	public static final String BRAND = "http://library.vehicle-data.example/api/car_library_interface.php?t=brand";
	public static final String SERIES = "http://library.vehicle-data.example/api/car_library_interface.php?t=series&bid=%s";//bid:brand id
	public static final String SERIES_CARS = "http://library.vehicle-data.example/api/car_library_interface.php?t=car&sid=%s";//sid:series id
	public static final String AGENCY = "http://www.dealer-quotes.example/interface/car_saleman_price_interface.php?seriesid=%s";//seriesid:series id
	public static final String SERIES_CARS_PIC = "http://library.vehicle-data.example/api/car_picture_interface.php?t=series&limit=12&id=%s";
	public static final String SERIES_INFO = "http://library.vehicle-data.example/api/car_library_interface.php?t=series_detail&sid=%s";
	
	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lower-case hex characters; getMainPageNews
	 * uses it to give each URL its own cache file name.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		byte[] byteArray = messageDigest.digest();
		
		StringBuffer md5StrBuff = new StringBuffer();
		
		for(int i = 0; i < byteArray.length; i ++){
			// toHexString drops leading zeros, so byte 0x0A gives "a" and is written "0a", while
			// byte -1 is masked to 255 and written "ff", keeping every byte at two characters.
			if(Integer.toHexString(0xFF & byteArray[i]).length() == 1){
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			}else{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		
		return md5StrBuff.toString();
		 
	}
	/**
	 * Returns the items of the XML feed at urlPath, refreshing a private cache copy on each
	 * successful fetch and reading that copy when the network step fails; yields an empty list
	 * when neither source can be read.
	 */
	public static ArrayList<MainPageItem> getMainPageNews(Context mContext, String urlPath) {
		

		ArrayList<MainPageItem> listItems = new ArrayList<MainPageItem>();
		
		// The cache name is the URL's 32-character MD5 hex plus ".json", giving each URL its own
		// file.
		String cachePathString = Constant.getMD5Str(urlPath) + ".json";
		
		FileInputStream fis = null;
		boolean useCache = false;
		InputStream is = null; 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			
			try {
				
				URL url = new URL(urlPath);
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setRequestMethod("GET");		// GET to Get data, POST to Post Data.
				
				// Only a 200 status continues; any other code throws into the catch below and
				// takes the cache path.
				if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					is = url.openStream();
				else
					throw new IOException();
				
				int ch; 
	            byte[] byffer = new byte[1024];  
	            while((ch=is.read(byffer))!=-1){
	            	baos.write(byffer, 0, ch); 
	            }
	            
	            // The network stream is swapped for an in-memory copy of the body, so the same
	            // bytes can be written to the cache and then parsed without another read.
	            is.close();
	            is = new ByteArrayInputStream(baos.toByteArray());
	            
	            // MODE_PRIVATE replaces any earlier file of this name, and the write comes before
	            // parsing, so the cache holds the latest 200 body whether or not it parses.
	            FileOutputStream fos = mContext.openFileOutput(cachePathString, Context.MODE_PRIVATE);
				
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			
			}
			catch (Exception e) {
				e.printStackTrace();
			
				// Fall back to the cached copy if one exists
				try {
					// Any failure above, including a failed cache write, lands here; useCache is
					// set only if the cache file opens, otherwise is keeps whatever value it had.
					fis = mContext.openFileInput(cachePathString);
					useCache = true;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					
				}
				
			}
			
		}
		finally {
			
			// The cache wins whenever it was opened, even if is already holds a buffered body from
			// before a late failure.
			if(useCache == true) {
				try {
					
					listItems = getItemsFromXml(fis);
					fis.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(is != null) {
				try {
					
					listItems = getItemsFromXml(is);
					is.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		
		}
		
		return listItems;
			
	}
	
	/**
	 * Parses inStream as XML and turns each item element into a MainPageItem, filling fields from
	 * its child elements by case-insensitive name and ignoring unknown names; an error ends the
	 * loop and returns the items finished so far.
	 */
	public static ArrayList<MainPageItem> getItemsFromXml(InputStream inStream) {
		
		ArrayList<MainPageItem> listItems = new ArrayList<MainPageItem>();
		
		Document dom;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		// Do not resolve external entities where the parser supports it
		try {
			// Features the parser rejects are skipped silently and parsing goes on with its
			// defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		     
		try {
			 
			DocumentBuilder builder = factory.newDocumentBuilder();
		 
			dom = builder.parse(inStream);
		    
		    Element root = dom.getDocumentElement();
		     
		    // getElementsByTagName matches item elements at any depth below the root, in document
		    // order.
		    NodeList nodeParent = root.getElementsByTagName("item");
		     
		    for(int i = 0, counti = nodeParent.getLength(); i < counti; i++){
		    	
		    	MainPageItem item = new MainPageItem();
		     
		    	Element elementItem = (Element) nodeParent.item(i);
		     
		    	NodeList childsNodes = elementItem.getChildNodes();
		     
		    	for(int j = 0, countj = childsNodes.getLength(); j < countj; j++){
		     
		    		Node node = childsNodes.item(j);
		     
		    		// Empty elements such as <title/> are skipped, leaving that field unset; the
		    		// value taken is the first child's node value, which is the text for text or
		    		// CDATA children.
		    		if(node.getNodeType() == Node.ELEMENT_NODE &&
	        					node.getChildNodes().getLength() != 0){
		     
		    			String nodeName = node.getNodeName();
		    		 
		    			String nodeValue = node.getFirstChild().getNodeValue();
		     
		    			// postid and comment_count go through Long.valueOf and Integer.valueOf, so
		    			// a non-numeric value like "12a" throws and stops the whole parse.
		    			if(nodeName.equalsIgnoreCase("postid")) {
		    				
		    				item.setPostid(Long.valueOf(nodeValue));
		    				
		    			}
		    			else if(nodeName.equalsIgnoreCase("title")) {
		    				item.setTitle(nodeValue);
		    			}
		    			else if (nodeName.equalsIgnoreCase("sourceimg")) {

		    				nodeValue = Html2Text(nodeValue);	// Strip &quot; entities before parsing the JSON
		    				// The value must be a JSON array of objects; keys missing from an
		    				// object become "" through getStringByKey.
		    				JSONArray jsonArray = new JSONArray(nodeValue);
		    				
		    				ArrayList<MainPageImg> simgs = new ArrayList<MainPageImg>();
		    				
		    				for(int k = 0; k < jsonArray.length(); k ++) {
		    					
		    					MainPageImg simg = new MainPageImg();
		    					
		    					JSONObject jsonObject = jsonArray.getJSONObject(k);
		    					
		    					simg.setDescr(getStringByKey(jsonObject, "desc"));
		    					simg.setSrc(getStringByKey(jsonObject, "src"));
		    					
		    					simg.setCacheid(getStringByKey(jsonObject, "cacheid"));
		    					simg.setTitle(getStringByKey(jsonObject, "title"));
		    					simg.setFlag(getStringByKey(jsonObject, "flag"));
		    					simg.setLink(getStringByKey(jsonObject, "link"));
		    					simgs.add(simg);
		    				}
		    				item.setListSimgs(simgs);
		    			}
		    			else if(nodeName.equalsIgnoreCase("link")) {
		    				item.setLink(nodeValue);
		    			}
		    			else if (nodeName.equalsIgnoreCase("pubDate")) {
		    				item.setPubdate(nodeValue);
		    			}
		    			else if (nodeName.equalsIgnoreCase("description")){
		    				item.setDescr(nodeValue);
		    			}
		    			else if (nodeName.equalsIgnoreCase("thumbnail")) {
		    				item.setThumbnail(nodeValue);
		    			}
		    			else if(nodeName.equalsIgnoreCase("comment_count")){
		    				item.setCommcount(Integer.valueOf(nodeValue));
		    			}
		    		}
		    	}
		    	
		    	// An item is added only after all its children are read, so an exception drops the
		    	// current item but keeps the earlier ones.
		    	listItems.add(item);
		    	
		    }
		    
		    inStream.close();
		   
			}catch (Exception e) {
				e.printStackTrace();
			}
		return listItems;
	}
	
	/**
	 * Reads the whole stream, decodes it with the platform default charset and maps each object of
	 * the JSON array to a Banner; any error returns the banners built so far, and the stream is
	 * not closed here.
	 */
	public static ArrayList<Banner> getBannersFromJson(InputStream inStream) {
		
		ArrayList<Banner> bannerItems = new ArrayList<Banner>();
		
		byte[] byffer = new byte[1024];
		// 储存网络响应字节流
        ByteArrayBuffer bab = new ByteArrayBuffer(0);
        int len;
        String jsonString;
        
        try {
			while ((len = inStream.read(byffer)) != -1) {
				// 将Buff中的数据写到ByteArrayBuffer中
				bab.append(byffer, 0, len);
			}
        
			jsonString = new String(bab.toByteArray());
			JSONArray jsonArray = new JSONArray(jsonString);
		
			for(int k = 0; k < jsonArray.length(); k ++){
				
				Banner banner = new Banner();
				
				JSONObject jsonObject = jsonArray.getJSONObject(k);
				
				banner.setTitle(getStringByKey(jsonObject, "title"));
				banner.setPostid(getLongByKey(jsonObject, "postid"));				
				banner.setLink(getStringByKey(jsonObject, "link"));
				
				// The picture address comes from the "pic" key and is stored as src; postid above
				// becomes -1 when missing or not numeric.
				banner.setSrc(getStringByKey(jsonObject, "pic"));
				banner.setCacheid(getStringByKey(jsonObject, "cacheid"));
				
				bannerItems.add(banner);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bannerItems;	
	}
	
	/**
	 * Fetches urlPath with GET and parses the body with getBannersFromJson; a bad URL, a
	 * connection error or a non-200 status yields an empty list.
	 */
	public static ArrayList<Banner> getBanners(String urlPath) {
		
		ArrayList<Banner> bannerItems = new ArrayList<Banner>();
		
		InputStream inStream = null;
		try {
			URL url = new URL(urlPath);
			
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");		// GET to Get data, POST to Post Data.
			
			if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
				inStream = url.openStream();
			else {
				throw new IOException();
			}
			
			if(inStream == null)
				return bannerItems;
			
		} catch (Exception e) {
			e.printStackTrace();
			return bannerItems;
		}
		
		// Parsing runs outside the try because getBannersFromJson handles its own errors; the
		// stream is closed here afterwards.
		bannerItems = getBannersFromJson(inStream);
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bannerItems;	
	}
	
	/**
	 * Removes every literal "&quot;" from string, so "a&quot;b" becomes "ab"; a null input makes
	 * contains throw, which is caught, so "" is returned.
	 */
	public static String Html2Text(String string) {
		String regex = "";
		String str = "";
		try {
			if (string.contains("&quot;"))
				Log.e("test---", string + "--");
			regex = "&quot;";
			str = string.replaceAll(regex, "");
		} catch (NullPointerException npe) {

		}
		return str;
	}
	
	/**
	 * Returns the value of key as a String, or "" when the key is missing or jsonObject is null,
	 * since every exception is swallowed.
	 */
	public static String getStringByKey (JSONObject jsonObject, String key){
		
		String string = "";
		
		try {
			string = jsonObject.getString(key);
		} catch (Exception e) {
			
		}
		
		return string;
	}
	
	/**
	 * Parses the value of key as a long, returning -1 when it is missing or not numeric: "12"
	 * gives 12, while a missing key gives "" and so -1.
	 */
	public static long getLongByKey(JSONObject jsonObject, String key){
		long l = -1;
		try {
			l = Long.valueOf(getStringByKey(jsonObject, key));
		} catch (Exception e) {
		}
		
		return l;
	}

	/**
	 * Copies is into a new ByteArrayOutputStream in 1024-byte chunks; a null stream returns null,
	 * an IOException returns the bytes read so far, and is is left open.
	 */
	public static ByteArrayOutputStream inputStream2ByteArrayOutputStream(
			InputStream is) {
	    ByteArrayOutputStream byteStream = null;
	    if (is == null)
	        return null;
	    byteStream = new ByteArrayOutputStream();
	    byte b[] = new byte[1024];
	    int len = 0;
	    try {
	        while (-1 != (len = is.read(b))) {
	            byteStream.write(b, 0, len);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
        return byteStream;
	}
	
	/**
	 * Replaces the full-width punctuation 【 】 ！ ？ ， with ASCII [ ] ! ? , then removes 『 and 』 and
	 * trims, so "【A】！" becomes "[A]!"; a null str throws.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 对汉字标点进行过滤
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
				.replaceAll("？", "?").replace("，", ",");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
        Matcher   m =   p.matcher(str);  
        
		return m.replaceAll("").trim();
	}
}
