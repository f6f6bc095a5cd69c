/*
 * Network layer for product data; init must run first, storing context and preferences in MSHelper
 * and setting the MSFileManager cache paths. Image downloads write into those paths; the
 * validating forms retry until the saved file's MD5 matches. GET sends no body, while PUT and POST
 * send the JSON AES-encrypted with a fresh random IV carried in the randomtoken header. Each
 * request first relaxes StrictMode so it can block the calling thread, and failures come back as
 * MSHelper.cleanJson() or false instead of exceptions.
 */
package belnetro.mobileservices.basic.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * this class wraps http and json by adding request encryption
 *
 */
public class MSHTTP {

	// Constants
	public final static String staticBaseUrl = "https://mobile.service.example/api/sm";
	public final static String dynamicBaseUrl = "https://mobile.service.example/api/dm";
	public final static String baseUrl = "https://mobile.service.example/api";
	private static final String staticApiVersion = "1";
	private static final int downloadImageTry = 5;
	
	public static String packageName;
	
	public static void init(Context context){
		MSHelper.context = context;
		MSHelper.preferences = context.getSharedPreferences("product_prefrences", Context.MODE_APPEND);
		packageName = MSHelper.getApplicationPackage();
		// Gives <cacheDir>/products/data/images/ and .../jsons/; both end with a slash, so a
		// folder name appends directly.
		String basePath = context.getCacheDir() + "/products/data/";	
		MSFileManager.imagePath = basePath + "images/";
		MSFileManager.jsonPath = basePath + "jsons/";
	}
	
	private static String getBaseURL() {
		// With version "1" this yields staticBaseUrl + "/android/v1".
		return staticBaseUrl + "/android/v" + staticApiVersion;
	}
	
	private static String getImageBaseURL() {
		return getBaseURL() + "/resources/images";
	}
	
	public static String getImagePath(String folder, String name) {
		return MSFileManager.imagePath + folder + "/" + name;
	}
	
	private static String getAppBaseUrl(boolean isUnique)
	{
		// With isUnique the package name becomes the last segment; otherwise the path ends at
		// /applications.
		return getBaseURL() + "/applications" + (isUnique ? "/" + packageName : "");
	}

	@TargetApi(9)
	public static void setPolicy() {
		// StrictMode exists from API 9; permitAll lets these blocking calls run even on the main
		// thread without the network-on-main-thread exception.
		if (MSHelper.getSDK() > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public static boolean downloadImage(String foldername, String fullname) {

		String partialUrl = foldername + "/" + fullname;
		return downloadAbsoluteImage(foldername, getImageBaseURL() + "/" + partialUrl);
	}
	
	public static boolean downloadAbsoluteImage(String foldername, String absoluteUrl) {

		boolean success = false;
		try {
			setPolicy();
			URL url = new URL(absoluteUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			MSFileManager.mkdir(MSFileManager.imagePath + foldername+"/");
			// getFileName keeps its leading slash, giving imagePath + folder + "//" + name, which
			// the filesystem resolves to the same file getImagePath(folder, name) names.
			File file = new File(getImagePath(foldername, MSFileManager.getFileName(absoluteUrl)));
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len1 = 0;
			InputStream iss = c.getInputStream();
			while ((len1 = iss.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			iss.close();
			success = true;
		} catch (Exception ex) {
			Log.d(MSTag.Log, ex.toString());
		}
		return success;
	}

	public static boolean downloadImage(String foldername, String fullname, String validationCode) {

		// Up to five attempts with a 1 s pause after each mismatch, so a failing image costs about
		// 5 s plus the downloads; only the hash, not the download result, decides.
		for (int i = 0; i < downloadImageTry; i++) {
			downloadImage(foldername,fullname);
			// getFileMD5 gives lowercase hex or null, so validationCode must be non-null lowercase
			// hex to ever match.
			if(validationCode.equals(MSFileManager.getFileMD5(getImagePath(foldername, fullname)))) {
				return true;
			}
			SystemClock.sleep(1000);
		}
		return false;
	}
	
	public static boolean downloadAbsoluteImage(String foldername, String absoluteUrl, String validationCode) {

		// Hashes the file under the name taken from the URL, exactly where downloadAbsoluteImage
		// writes it.
		String fullname = MSFileManager.getFileName(absoluteUrl);
		for (int i = 0; i < downloadImageTry; i++) {
			downloadAbsoluteImage(foldername,absoluteUrl);
			if(validationCode.equals(MSFileManager.getFileMD5(getImagePath(foldername, fullname)))) {
				return true;
			}
			SystemClock.sleep(1000);
		}
		return false;
	}

	public static JSONObject downlodJsonFile(String name, boolean hasUnique) {
		String url = getAppBaseUrl(hasUnique) + "/" + name;
		return get(url);
	}

	private static String createIV() {
		SecureRandom random = new SecureRandom();
		String result = "";
		for (int i = 0; i < 16; i++)
			result += (char) (random.nextInt(26) + 'a');
		return result;
	}

	public static JSONObject get(String url) {
		setPolicy();

		JSONObject json;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			json = createJsonResponce(httpResponse);
		} catch (Exception e) {
			Log.d(MSTag.Log, e.toString());
			json = MSHelper.cleanJson();
		}
		return json;
	}

	public static JSONObject put(String url, JSONObject json_obj) {
		setPolicy();

		JSONObject json;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPut httpPut = new HttpPut(url);
			// A new IV per request, sent in the randomtoken header because decrypting the body
			// needs the same IV.
			String iv = createIV();
			// If encryption fails, encrypt returns an empty array and an empty body is sent.
			ByteArrayEntity be = new ByteArrayEntity(encrypt(json_obj.toString(), iv));

			httpPut.setEntity(be);
			httpPut.setHeader("randomtoken", iv);
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", "application/json");
			HttpResponse httpResponce = httpClient.execute(httpPut);
			json = createJsonResponce(httpResponce);
		} catch (Exception e) {
			Log.d(MSTag.Log, e.toString());
			json = MSHelper.cleanJson();
		}
		return json;
	}

	public static JSONObject post(String url, JSONObject json_obj) {
		setPolicy();

		JSONObject json;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// Same encrypted body and headers as put; only the method differs.
			String iv = createIV();
			ByteArrayEntity be = new ByteArrayEntity(encrypt(json_obj.toString(), iv));

			httpPost.setEntity(be);
			httpPost.setHeader("randomtoken", iv);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponce = httpClient.execute(httpPost);
			json = createJsonResponce(httpResponce);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(MSTag.Log, e.toString());
			json = MSHelper.cleanJson();
		}
		return json;
	}

	private static JSONObject createJsonResponce(HttpResponse httpResponse) {

		InputStream is = null;
		String result = "";
		try {
			HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();
			// Reads UTF-8 lines, each ended with "\n"; after a read error the text gathered so far
			// is still parsed by MSHelper.createJson.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			String line = null;
			while ((line = reader.readLine()) != null)
				result += line + "\n";
		} catch (Exception ex) {
			Log.d(MSTag.Log, ex.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.d(MSTag.Log, e.toString());
				}
			}
		}

		return MSHelper.createJson(result);
	}

	private static byte[] encrypt(String value, String initVector) {
		byte[] ret;
		try {
			byte[] raw = "YOUR_AES_KEY_16B".getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			// PKCS7 pads to the next multiple of 16 bytes: a 20-byte string encrypts to 32 bytes,
			// a 16-byte one also to 32.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(initVector.getBytes("ASCII")));

			ret = cipher.doFinal(value.getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure yields an empty array rather than an exception.
			ret = new byte[0];
		}
		return ret;
	}

}
