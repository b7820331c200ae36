/*
 * Network helpers: static checks of connectivity and the device IP address, plus an instance that
 * sends HTTP requests through Apache HttpClient. Each request method builds its request and calls
 * setHttpReqControl to set 15 s connect and read timeouts, plus a gzip request for POSTs. It then
 * runs the request on a fresh client from getHttpClient, which routes through a fixed proxy when
 * the active APN is cmwap, and reads the body as text. Parameters arrive as one "k1=v1&k2=v2"
 * string that getHttpPostParams, setHttpPostParams or getHttpGetParam split into pairs. The only
 * instance state is the stored Context, which isCmwapNet and the POST methods' availability check
 * read.
 */
package com.welvador.automagazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetAccessUtil {
	
	private static final String TAG = NetAccessUtil.class.getSimpleName();
	private static final boolean DEBUG = true;

	/** cmwap网络代理IP地址 **/
	public static final String CmwapNet_IP = "10.0.0.172";
	/** cmwap网络代理端口 **/
	public static final int CmwapNet_Port = 80;
	/**
	 * Set on the first getInstance call and kept afterwards; later calls ignore their Context
	 * argument.
	 */
	private static NetAccessUtil INSTANCE = null;
	private Context mContext = null;
	/**
	 * In milliseconds: 15 * 1000 = 15 s, used by setHttpReqControl for the connect and socket
	 * timeouts.
	 */
	private final int ConnectTimeout = 15 * 1000;
	private final int ReadTimeout = 15 * 1000;
	
	/**
	 * Public, so instances can also be created outside getInstance, each holding its own Context.
	 */
	public NetAccessUtil(Context context) {
		mContext = context;
	}

	public static NetAccessUtil getInstance(Context ctx) {
		if(INSTANCE == null){
			INSTANCE = new NetAccessUtil(ctx);
		}
		return INSTANCE;
	}
	
	/**
	 * 判断当前网络是否可用
	 * @param context
	 * @return  当前网络可用,则返回true,否则返回false
	 */
	public static boolean isNetAccessEnable(Context context) {
		// Only the active network counts, and the ACCESS_NETWORK_STATE permission is required.
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectManager.getActiveNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.isConnected()) {
			return true;
		}
		return false;
	}


	/**
	 *  检测网络状态
	 *  关键代码:    manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED
	 *  分别是获得WIFI网络与3G/GPRS网络的连接状态
	 * @param context
	 * @return 1 : 使用GPRS联网 ; 2 : 使用wifi联网 ; 3 : 使用wifi与GPRS联网 ; 4 : 互联网不可用
	 */
	public static int checkNetworkState(Context context) {
		// 得到连接管理器对象
		ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio (or without wifi) has no info of that type: it counts as not connected.
		NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobNetState = mobNetInfo == null ? null : mobNetInfo.getState();
		NetworkInfo.State wifiNetState = wifiNetInfo == null ? null : wifiNetInfo.getState();
		// The four checks run in order, and later ones overwrite earlier results: mobile alone
		// gives 1, wifi alone 2, both 3 and neither 4, so 0 is never returned.
		int state = 0;
		// 移动网络已连接
		if (mobNetState == NetworkInfo.State.CONNECTED) {
			state = 1; // 使用GPRS联网
		}
		// 无线网络已连接
		if (wifiNetState == NetworkInfo.State.CONNECTED) {
			state = 2; // 使用wifi联网
		}

		// 移动网络已连接  &&  无线网络已连接
		if (mobNetState == NetworkInfo.State.CONNECTED  && wifiNetState == NetworkInfo.State.CONNECTED) {
			state = 3; // 使用wifi与GPRS联网
		}
		if (mobNetState != NetworkInfo.State.CONNECTED  && wifiNetState != NetworkInfo.State.CONNECTED) {
			state = 4; // 互联网不可用
		}
		return state;
	}

	
	/**
	 * 根据当前联网方式获取IP地址
	 * @param context
	 * @return IP地址，未联网时返回空字符串
	 */
	public static String getIpAddress(Context context){
		String netAddress = "";
		// State 3 (wifi and mobile) reports the wifi address; state 4 keeps the empty string.
		int netState = checkNetworkState(context);
		if(netState == 1){
			netAddress = getGPRSIPAddress(context);
		}else if(netState == 2 || netState == 3){
			netAddress = getWIFIIPAddress(context);
		}

		return netAddress;
	}
	
	
	/**
	 * 获取连接wifi 状态下的IP地址
	 * @param context
	 * @return
	 */
	public static String getWIFIIPAddress(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		// getIpAddress holds the IPv4 address with its first octet in the low byte, so the shifts
		// read it from low to high: 0x0100A8C0 becomes 192.168.0.1. Without a wifi connection the
		// value is 0, which gives 0.0.0.0.
		int ipAddress = wifiInfo.getIpAddress();  
		String ip = (ipAddress & 0xFF) + "." +  
		        ((ipAddress >> 8 ) & 0xFF) + "." +  
		        ((ipAddress >> 16 ) & 0xFF) + "." +  
		        ( ipAddress >> 24 & 0xFF) ;  
		
		return ip;
	}
	
	/**
	 * 获取连接GPRS状态下的IP地址
	 * @param context
	 * @return
	 */
	public static String getGPRSIPAddress(Context context){
		try {
			// Returns the first non-loopback address of any interface, in enumeration order.
			// Interfaces are not filtered by type, and the address may be IPv6. Any exception, or
			// finding no such address, gives the empty string.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}
	
	/**
	 * doHttpPost 上传文件
	 */
	public String doHttpPost(String strUrl, String strParamsMap, String paramName, File file){
		// Returns null when no network is active, when the status is not 200, or on any exception;
		// otherwise it returns the body text from getContentFromGZIP.
		String strRet = null;
		if (!isNetAccessEnable(mContext)) {
			return strRet;
		}
		try{
			HttpPost httpReq = new HttpPost(strUrl);
			//上传图片
			MultipartEntity mpe = new MultipartEntity();
			
			if(file != null){
				// The file goes under paramName with content type image/jpg; a null file sends
				// only the text parameters.
				FileBody fb = new FileBody(file, "image/jpg");
				mpe.addPart(paramName, fb); 
			}
			
			//加入其它参数
			if (strParamsMap != null)
			{
				setHttpPostParams(mpe,strParamsMap);
			}
			//使用用Entity添加参数
			httpReq.setEntity(mpe);
			setHttpReqControl(httpReq, null);
			// getHttpClient builds a new client for every request.
			HttpResponse httpRes = getHttpClient().execute(httpReq);
			//获取返回的消息
			if(httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				strRet = getContentFromGZIP(httpRes);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strRet;
	}
	
	private void setHttpPostParams(MultipartEntity mpe,String strParamsMap) throws UnsupportedEncodingException{
		// A string without "&" is treated as one pair, and pieces without "=" are skipped. Each
		// value is URL-decoded and sent as a UTF-8 text part. Example: "a=1&b&c=x%20y" gives the
		// parts a="1" and c="x y".
		if(strParamsMap.contains("&")){
			String[] arr = strParamsMap.split("&");
			for(int i=0;i<arr.length;i++){
				if(arr[i].contains("=")){
					setParamValue(mpe,arr[i]);
				}
			}
		}else if(strParamsMap.contains("=")){
			setParamValue(mpe,strParamsMap);
		}
	}
	
	private void setParamValue(MultipartEntity mpe,String param) throws UnsupportedEncodingException{
		BasicNameValuePair pair = getParamValue(param);
		mpe.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName(HTTP.UTF_8)));
	}
	
	private void setHttpReqControl(HttpPost httpPost,HttpGet httpGet){
		// One argument must be non-null: when httpPost is null, httpGet is used, so passing two
		// nulls throws. Only POSTs ask for gzip.
		if(httpPost != null ){
			//超时控制
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ConnectTimeout);
			httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, ReadTimeout);
			
			//启用GZIP会减少流量
			httpPost.addHeader("Accept-Encoding", "gzip");
		}else{
			//超时控制
			httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ConnectTimeout);
			httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, ReadTimeout);
		}
	}
	
	
	/******
	 * 尝试从Response中获取GZIP的内容
	 * 
	 * @param HttpResponse
	 * @return String
	 */
	private String getContentFromGZIP( HttpResponse response )
	{
		String jsonString = null;
		try{
		    InputStream is = response.getEntity().getContent();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    // mark(2) lets reset push back the two bytes peeked below, so the decoder still sees
		    // the whole stream.
		    bis.mark(2);
		    // read the first two bytes
		    byte[] header = new byte[2];
		    // read may return fewer than two bytes. -1 means an empty body, which then decodes to
		    // an empty string.
		    int result = bis.read(header);
		    // reset the input stream
		    bis.reset();
		    int headerData = getShort(header);
		    InputStream is1;
		    // Gzip Stream , force JSON to be UTF-8
		    if (result != -1 && headerData == 0x1f8b) {
		        is1 = new GZIPInputStream(bis);
		    } else {
		        // Non GZip
		        is1 = bis;
		    }
		    InputStreamReader reader = new InputStreamReader(is1, "utf-8");
		    char[] data = new char[128];
		    int readSize;
		    StringBuffer sb = new StringBuffer();
		    while ( (readSize = reader.read(data)) > 0) {
		    	sb.append(data, 0, readSize);
		    }
		    jsonString = sb.toString();
		    bis.close();
		    reader.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		return jsonString;
	}
	private int getShort(byte[] data) {
	    // Combines the two bytes big-endian. The & 0xff keeps the second byte unsigned, so 0x1f,
	    // 0x8b gives 0x1f8b rather than a negative value.
	    return (data[0] << 8) | (data[1] & 0xff);
	}
	
	/**
	 * 与服务器交互，传递strParamsMap参数的字符串给服务器，并获取返回值
	 * 
	 * @param strUrl 请求的HTML地址 
	 * @param strParamsMap 请求参数,格式: Key1=Value1&Key2=Value2... 
	 * @return http返回的字符串
	 */
	public String doHttpPost(String strUrl, String strParamsMap){
		String strRet = null;
		if (!isNetAccessEnable(mContext)) {
			return strRet;
		}
		try{
			Log.e(TAG, "url: " + strUrl + "  /// and "+" param: " + strParamsMap);
			//httpClient使用HttpPost访问网络
			HttpPost httppost = new HttpPost(strUrl);  
			//加入Post请求参数细腻
			if(strParamsMap != null){
				// getParamValue URL-decodes each value, and UrlEncodedFormEntity encodes it again,
				// so callers pass already-encoded values: "q=a%26b" survives the split on "&" and
				// sends q with the value "a&b".
				List<BasicNameValuePair> params = getHttpPostParams(strParamsMap);
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			setHttpReqControl(httppost, null);
			HttpResponse httpRes = getHttpClient().execute(httppost);
			 //获取返回的消息
			 if(httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			 {
				
				 strRet = getContentFromGZIP(httpRes);
			 }
		}catch(IOException e){
			// Only IOException is caught here, so a runtime exception, such as one from an
			// unparsable URL, reaches the caller.
			e.printStackTrace();
		}
		return strRet;
	}
	private List<BasicNameValuePair> getHttpPostParams(String strParamsMap) throws UnsupportedEncodingException{
		// Uses the same splitting rule as setHttpPostParams; the capacity of 5 is only a starting
		// size.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(5);
		if(strParamsMap.contains("&")){
			String[] arr = strParamsMap.split("&");
			for(int i=0;i<arr.length;i++){
				if(arr[i].contains("=")){
					params.add(getParamValue(arr[i]));
				}
			}
		}else if(strParamsMap.contains("=")){
			params.add(getParamValue(strParamsMap));
		}
		return params;
	}
	
	private BasicNameValuePair getParamValue(String param) throws UnsupportedEncodingException{
		// The key runs up to the first "="; the rest is the URL-encoded (UTF-8) value.
		String arrParam[] = param.split("=", 2);
		String value = "";
		if(arrParam.length == 2){
			// A piece like "a=" gives an empty value, and "+" decodes to a space. A malformed
			// escape such as "%zz" makes URLDecoder throw IllegalArgumentException.
			value = URLDecoder.decode(arrParam[1], HTTP.UTF_8);
		}
		return new BasicNameValuePair(arrParam[0], value);
	}
	
	public String HttpGet(String url){
		// Passing "" produces no query string, so the URL is requested exactly as given.
		return HttpGet(url,"");
	}
	
	/**
	 * 从url中获得相对数据
	 * @param url 地址url
	 * @param strParamsMap 相关参数数据
	 * @return 相关结果信息
	 */
	public String HttpGet(String url , String strParamsMap){
		// strParamsMap must be non-null, and every piece needs an "=" ("a=" sends an empty value).
		// A piece without "=" throws here, outside the try.
		String strParam = getHttpGetParam(strParamsMap);
		DefaultHttpClient client = getHttpClient();
		// The query, which starts with "?", is appended directly, so url must not already contain
		// one.
		HttpGet request = new HttpGet(url + strParam);
		
		setHttpReqControl(null, request);
		// 发起请求
		String result = null;
		try {
			HttpResponse response = client.execute(request);
			// The body is read whatever the status code, so an error page comes back as the
			// result. A charset named in the response takes precedence; UTF-8 is only the
			// fallback.
			result = EntityUtils.toString(response.getEntity() , HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String getHttpGetParam(String strParamsMap){
		StringBuilder params = new StringBuilder();
		if(strParamsMap.contains("&")){
			params.append("?1=1");//方便后面查询条件了都以.. &开头
			String[] arr = strParamsMap.split("&");
			for(int i=0;i<arr.length;i++){
				params.append("&");
				String[] arrParam = arr[i].split("=", 2);
				// URLEncoder.encode without a charset uses the platform default, and keys are
				// appended unencoded. Example: "a=x y&b=1" becomes "?1=1&a=x+y&b=1".
				arrParam[1] = URLEncoder.encode(arrParam[1]);
				params.append(arrParam[0]);
				params.append("=");
				params.append(arrParam[1]);
			}
		}else if(strParamsMap.contains("=")){
			params.append("?1=1");
			params.append("&");
            String[] arrParam = strParamsMap.split("=", 2);
            arrParam[1] = URLEncoder.encode(arrParam[1]);
            params.append(arrParam[0]);
            params.append("=");
            params.append(arrParam[1]);
        }
		
		return params.toString();
	}
	
	/**
	 * 获取HttpClient实例
	 * @return
	 */
	public DefaultHttpClient getHttpClient(){
		// A new client per call, so requests share no connections.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		//是否为cmwap网络
		if(isCmwapNet()){
			HttpHost proxy = new HttpHost(CmwapNet_IP, CmwapNet_Port);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpClient;
	}
	
	/**
	 * 判断当前接入点是否为cmwap
	 * @return 为cmwap,就返回true,否则返回false
	 */
	private boolean isCmwapNet(){
		ConnectivityManager connMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// 获取当前活动的网络连接信息  
		NetworkInfo netWrokInfo = connMan.getActiveNetworkInfo(); 
		// Matches only when the active network's type name is "mobile" and its extra info (the APN
		// name) is exactly "cmwap", case included. Any other case connects directly.
		if(netWrokInfo != null && netWrokInfo.isAvailable()){
			String type = netWrokInfo.getTypeName();
			String proxyName = netWrokInfo.getExtraInfo();
			if(type.equals("mobile") && "cmwap".equals(proxyName)){
				return true;
			}
		}
		return false;
	}
}
