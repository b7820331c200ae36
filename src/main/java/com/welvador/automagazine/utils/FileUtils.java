/*
 * Static helpers that manage the app's folders under external storage, write bitmaps there as
 * JPEG, copy raw resources into app storage, download pictures on a worker thread and decode
 * cached pictures at a reduced size. getFilePath is the shared entry point: both JPEG writers, the
 * downloader and the reader call it with CACHEPATH, so the cache folder is created on demand
 * before any read or write. getPublishFile builds on bitmap2Byte2File and getFileSizes, and
 * copyDBFileToSystem hands its streams to CopyStream. The class keeps no mutable state; the only
 * shared data are the path constants.
 */
package com.welvador.automagazine.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("SimpleDateFormat")
public class FileUtils {
	/**
	 * Evaluated once when the class loads; getFilePath joins the relative path constants below
	 * onto it.
	 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 下载的存储位置 */
	public static final String DOWNLOADPATH = "UTAAutoMagazine/DOWNLOAD";
	/** 缓存图片的存储位置 */
	public static final String CACHEPATH = "UTAAutoMagazine/CACHE";
	/** 临时文件夹的保存位置 */
	public static final String TEMPPATH = "UTAAutoMagazine/PATH";
	
	/**
	 * 根据传入的后缀字符串生成对应文件夹路径
	 * @param lastPath 后缀字符串
	 * @return 文件夹路径
	 */
	public static String getFilePath(String lastPath){
		// Example: getFilePath(CACHEPATH) yields FILEPATH + "/UTAAutoMagazine/CACHE". mkdirs also
		// creates missing parent folders, and the path is returned whether or not creation
		// succeeded.
		String filePath = FILEPATH + File.separator + lastPath;
		File fPath = new File(filePath);
		if(!fPath.exists()){
			fPath.mkdirs();
		}
		return filePath;
	}

	/**
	 * 判断SD卡是否挂载
	 * 
	 * @return
	 */
	public static boolean isSDCardMounting() {
		// True only for MEDIA_MOUNTED, so storage mounted read-only (MEDIA_MOUNTED_READ_ONLY)
		// counts as not mounted.
		boolean sdcardIsExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdcardIsExist;
	}
	
	/**
	 * 将bitmap压缩后储存到本地文件，文件超过1M时降低压缩质量
	 * 
	 * @param fileName 文件名
	 * @param bmp 目标bitmap
	 * @return 想要上传的文件
	 */
	public static File getPublishFile(String fileName,Bitmap bmp) {
		// The size check runs once. A file over 1024 * 1024 = 1,048,576 bytes at quality 100 is
		// rewritten at 95; a smaller one stays at 100. Each bitmap2Byte2File call recompresses and
		// overwrites the same cache file, so the file is written three or four times and the last
		// write uses the chosen quality. A null bmp makes the writer return null and
		// getFileSizes(null) throw. The catch prints that exception, and the method returns null.
		int quality = 100;
		try {
			if (getFileSizes(bitmap2Byte2File(fileName,bmp, quality)) > 1024 * 1024) {
				Log.e("大小", "大小：" + getFileSizes(bitmap2Byte2File(fileName,bmp, quality)));
				quality -= 5;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Log.e("倍数", "倍数为：" + quality + "  wei: " + getFileSizes(bitmap2Byte2File(fileName,bmp, quality)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap2Byte2File(fileName,bmp, quality);
	}

	/**
	 * 本地bitmp转byte[];
	 *
	 * @param fileName 文件名
	 * @param bmp 目标bitmap
	 * @param quality 压缩质量
	 * @return 保存的文件，失败返回null
	 */
	public static File bitmap2Byte2File(String fileName,Bitmap bmp, int quality) {
		// The name is trimmed and ".jpg" is appended, so " photo " becomes CACHE/photo.jpg; an
		// existing file of that name is overwritten.
		File fPath = new File(getFilePath(CACHEPATH));
		File saveFile = new File(fPath.getAbsolutePath() + File.separator + fileName.trim() + ".jpg");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bmp == null) {
			saveFile = null;
		} else {
			// The JPEG is built fully in memory before the file is opened. quality is the 0-100
			// value that Bitmap.compress takes.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			byte[] fileData = baos.toByteArray();
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(saveFile));
				bos.write(fileData);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				Log.e("异常", "写入文件出错", e);
				// Null tells the caller that the write failed.
				saveFile = null;
			}
		}
		return saveFile;
	}
	
	/**
	 * 本地bitmp转byte[];文件从外部传入
	 * @param saveFile 写入的文件
	 * @param bmp 目标文件
	 * @param quality 压缩质量
	 * @return 保存的文件，失败返回null
	 */
	public static File bitmap2Byte2File(File saveFile,Bitmap bmp, int quality) {
		// 确保缓存目录存在
		getFilePath(CACHEPATH);
		// Same steps as the name-based overload, but the caller chooses the file. The cache folder
		// is created even when saveFile lies elsewhere, and saveFile's own parent folder must
		// already exist; otherwise the write fails and null is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bmp == null) {
			saveFile = null;
		} else {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			byte[] fileData = baos.toByteArray();
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(saveFile));
				bos.write(fileData);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				Log.e("异常", "写入文件出错", e);
				saveFile = null;
			}
		}
		return saveFile;
	}

	/**
	 * 得到指定路径文件大小，文件不存在时创建该文件
	 * 
	 * @param f 指定文件
	 * @return 文件大小
	 */
	public static long getFileSizes(File f) throws Exception {
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			// For a freshly opened file stream, available() reports the bytes remaining, which
			// here is the whole file size.
			fis = new FileInputStream(f);
			s = fis.available();
			fis.close();
		} else {
			// A missing file is created empty and reported as size 0. A null f throws
			// NullPointerException, which getPublishFile catches.
			f.createNewFile();
		}
		return s;
	}

	/**
	 * 获取文件夹下所有文件并删除
	 * 
	 * @param file
	 *            文件夹
	 */
	public static void deleteFilesOfDirectory(File file) {
		// Only direct children are deleted. File.delete fails on a non-empty subfolder, so that
		// subfolder and its contents stay. A path that is not a directory is left untouched.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			int len = files.length;
			for (int i = 0; i < len; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * 根据指定格式输出文件名
	 * @param format 文件名格式  默认yyyyMMddHHmmss
	 * @return 根据格式输出对应的文件名
	 */
	public static String getCustomPictureName(String format) {
		// HH is the 24-hour field, so 13:05:09 and 01:05:09 give 130509 and 010509. Two calls in
		// the same second give the same name.
		SimpleDateFormat formatter = new SimpleDateFormat(format == null ? "yyyyMMddHHmmss" : format);
		String mDateTime = formatter.format(new Date());
		// ".jpg" is always appended, even when a custom format already ends in an extension.
		return mDateTime + ".jpg";
	}
	
	/**
	 * 讲资源文件下的文件拷贝到缓存文件
	 * @param mContext 上下文
	 * @param rawId 资源文件Id
	 * @param cachePath 缓存文件路径
	 */
	public static void copyRawToCacheFile(Context mContext , int rawId , String cachePath){
		// The raw resource is buffered fully in memory and then written in one go to the app's
		// private files folder via openFileOutput, so cachePath must be a plain name without path
		// separators. Failures are only printed, and the caller gets no signal.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			InputStream inStream = mContext.getResources().openRawResource(rawId);
			byte[] buffer = new byte[1024];
			int len = 0;
			while( (len = inStream.read(buffer)) != -1 ){
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			FileOutputStream fos = mContext.openFileOutput(cachePath, Context.MODE_PRIVATE);
			fos.write(outStream.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将数据库拷贝到内存中
	 * @param mContext 上下文
	 * @param id 资源Id
	 */
	public static void copyDBFileToSystem(Context mContext , int id){
		// The folder comes from getDatabasePath, and mkdir creates only its last level. Every call
		// rewrites chinacity.db from the raw resource, even when the file already exists, because
		// FileOutputStream truncates it.
		String dirPath = mContext.getDatabasePath("chinacity.db").getParent();
		File dir = new File(dirPath);
		if(!dir.exists()){
			dir.mkdir();
		}
		File dbfile = new File(dir, "chinacity.db");
		try {
			if(!dbfile.exists()){
				dbfile.createNewFile();
			}
			InputStream is = mContext.getApplicationContext().getResources().openRawResource(id);
			FileOutputStream fos = new FileOutputStream(dbfile);
			// Read until the end: available() and a single read may give fewer than all bytes.
			CopyStream(is, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	
	
	/**
	 * 文件流拷贝流
	 * @param in
	 * @param out
	 */
	public static void CopyStream(InputStream in, OutputStream out) {
		// Copies one byte per read through both buffers until read returns -1, then flushes and
		// closes both streams; callers must not use in or out afterwards. If an exception occurs,
		// the method returns without closing the streams.
		BufferedInputStream inBuff = new BufferedInputStream(in);
		BufferedOutputStream outBuff = new BufferedOutputStream(out);
		int i = 0;
		try {
			while (i != -1) {
				i = inBuff.read();
				if (i != -1) {
					outBuff.write(i);
				}
			}
			outBuff.flush();
			inBuff.close();
			outBuff.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * 根据Url下载图片
	 * @param mContext 上下文
	 * @param httpUrl 地址路径
	 * @param handler 需要发送的handler
	 */
	public static void downloadPictureByUrl(final Context mContext , final String httpUrl, final Handler handler){
		// A new thread starts on every call, and the handler gets its messages on its own thread.
		// It receives 0 when the picture was already cached or has just been downloaded. On a
		// failure it receives -1 and then 0, because the final send also runs after the catch.
		new Thread(new Runnable() {//下载图片的子线程
			@Override
			public void run() {
				String imageDirPath = getFilePath(FileUtils.CACHEPATH);
				// The file name comes from the MD5-based generator applied to the URL, so the same
				// URL always maps to the same file, and an existing file skips the request
				// entirely.
				File cacheFile = new File(imageDirPath + File.separator + new Md5FileNameGenerator().generate(httpUrl));
				if(!cacheFile.exists()){
					HttpGet httpGet = new HttpGet(httpUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					// 20000 ms = 20 s, applied both to connecting and to each socket read.
					HttpConnectionParams.setConnectionTimeout(params, 20000);
					HttpConnectionParams.setSoTimeout(params, 20000);
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);
						// An error status (404...) is a failed download: its body is no picture.
						if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
							throw new IOException(httpResponse.getStatusLine().toString());
						}
						HttpEntity entity = httpResponse.getEntity();
						
						InputStream inStream = entity.getContent();
						// The body streams in 1 KiB chunks through an 8 KiB buffer directly into
						// the cache file.
						OutputStream outStream = new BufferedOutputStream(new FileOutputStream(cacheFile) , 8 * 1024);
						byte[] buffer = new byte[1024];
						int len = 0;
						while( (len = inStream.read(buffer)) != -1 ){
							outStream.write(buffer, 0, len);
						}
						inStream.close();
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						Log.e("请求下载异常", "图片", e);
						// A part written before the failure is no picture: drop it so the next call fetches again.
						cacheFile.delete();
						handler.sendEmptyMessage(-1);
					}
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * 读取文件为指定大小的Bitmap
	 * @param fileName
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	public static Bitmap readBitmapAutoSize(String fileName,int outWidth, int outHeight){
		FileInputStream fs = null;
        BufferedInputStream bs = null;
        Bitmap bitmap = null;
        try {
            // fileName is relative to the cache folder. The file is read twice: setBitmapOption
            // decodes only its bounds by path, and this stream then decodes the pixels with the
            // chosen sample size. A missing or undecodable file leaves bitmap null, and null is
            // returned.
            fs = new FileInputStream(FileUtils.getFilePath(FileUtils.CACHEPATH) + File.separator + fileName);
            bs = new BufferedInputStream(fs);
            BitmapFactory.Options options;
            options = setBitmapOption(FileUtils.getFilePath(FileUtils.CACHEPATH) + File.separator + fileName,outWidth, outHeight);
            bitmap = BitmapFactory.decodeStream(bs, null, options);
 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bs.close();
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
	}
	/**
     * 取得图片尺寸并设定缩略图缩放比例对象
     * 
     * @param file
     * @param width
     * @param height
     * @return
     */
	private static BitmapFactory.Options setBitmapOption(String file ,int width, int height) {
        // Example: a 1600x1200 image with a 400x300 target gives (4 + 4) / 2 = 4, so each side is
        // decoded at a quarter. An image smaller than its target gives 0 (200x150 gives 0), and
        // BitmapFactory treats values below 1 as 1; the decoder may also round the value down to a
        // power of 2.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. The flag is cleared before returning so that the real decode loads pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opt);
        int outWidth = opt.outWidth;
        int outHeight = opt.outHeight;
        opt.inDither = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 1;
        // A zero target width or height keeps the sample at 1 and avoids dividing by zero.
        if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
            int sampleSize = (outWidth / width + outHeight / height) / 2;
            opt.inSampleSize = sampleSize;
        }
        opt.inJustDecodeBounds = false;
        return opt;
    }
    
    /**
     * Reads a raw resource as text in the platform default charset. Line breaks are dropped, so
     * "a\nb" becomes "ab". A read error ends the loop quietly and returns the text read so far.
     */
    public static String GetFromFile(Context cxt, int id) {
        InputStream in = cxt.getResources().openRawResource(id);
        StringBuilder s = new StringBuilder();
        String line = "";
        InputStreamReader reader = new InputStreamReader(in, Charset.defaultCharset());
        BufferedReader bufReader = new BufferedReader(reader);
        try {
            while((line = bufReader.readLine()) != null) {
                s.append(line);
            }
        } catch (Exception exp) { }
        try { bufReader.close(); } catch (Exception exp) { }

        return s.toString();
    }
}
