/*
 * Static file helpers for the product cache: JSON under jsonPath, images under imagePath, both
 * null until MSHTTP.init sets them. createBitmap decodes a cached image only when its MD5 matches,
 * and otherwise queues the name and hash. A single background AsyncTask drains that queue through
 * MSHTTP.downloadImage. For each validated file it sets the bitmap, on the UI thread, on every
 * ImageView registered for that name through requestImage.
 */
package belnetro.mobileservices.basic.helper;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * this class contains functions for work with file system
 * 
 */
public class MSFileManager {

	/**
	 * True when the path already exists or the missing directories on it were created.
	 */
	public static boolean mkdir(String path) {
		File generator = new File(path);
		return generator.exists() || generator.mkdirs();
	}

	public static boolean exists(String path) {
		File generator = new File(path);
		return generator.exists();
	}

	public static String getFileName(String url) {
		// Keeps the last slash: "a/b/c.png" gives "/c.png"; with no slash lastIndexOf returns -1
		// and substring throws.
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	/**
	 * Returns 32 lowercase hex characters, or null when the file can't be opened or read, so a
	 * missing file never matches a hash.
	 */
	public static String getFileMD5(String path) {
		InputStream inputStream = null;
		String md5 = null;
		try {
			inputStream = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			// Create an MD5 Digest
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}
			byte[] md5Bytes = digest.digest();

			// create a hexadecimal string
			md5 = arrayToString(md5Bytes);

		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					Log.d(MSTag.Log, e.toString());
				}
			}

		}
		return md5;
	}
	private static String arrayToString(byte[] md5Bytes) {
		String returnVal = "";
		for (byte md5Byte : md5Bytes) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0a
			// gives 266, "10a", then "0a"; byte -1 masks to 255, "1ff", then "ff".
			returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal;
	}
	
	/**
	 * Null when missing or on a read error, "" for an empty file, otherwise every line ends with
	 * "\n" whatever endings the file had.
	 */
	private static String readFile(String path) {
		String ret = null;
		if (!exists(path))
			ret = null;
		else {
			try {
				File file = new File(path);
				FileInputStream in;
				in = new FileInputStream(file);

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				ret = "";
				String row;
				while ((row = reader.readLine()) != null)
					ret += row + "\n";
				reader.close();
				in.close();
			} catch (Exception e) {
				ret = null;
			}
			return ret;
		}
		return ret;
	}
	
	public static String imagePath;
	public static String jsonPath;

	/**
	 * Missing, empty or unparseable files all give MSHelper.cleanJson(), never null.
	 */
	public static JSONObject readJson(String name) {
		JSONObject json;
		String tmp = readFile(jsonPath+"/" + name + ".json");
		try {
			if (tmp == null || tmp.equals(""))
				json = MSHelper.cleanJson();
			else
				json = new JSONObject(tmp);
		} catch (Exception e) {
			json = MSHelper.cleanJson();
		}
		return json;
	}

	public static boolean writeJson(String name, JSONObject json) {
		return writeFile(jsonPath, name + ".json", json.toString());
	}
	
	private static boolean writeFile(String base, String name, String data) {
		boolean ret = false;
		if(mkdir(base))
		{
			try{
				// create file if not exist
				File file = new File(base+"/"+ name);
				file.createNewFile();

				// write in file
				FileOutputStream out;
				// Opening the stream truncates the file, so data replaces old content; any failure
				// leaves ret false.
				out = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(out);
				writer.append(data);
				writer.close();
				out.close();
				
				ret = true;
			}
			catch(Exception e)
			{
			}
		}
		return ret;
	}

	public static JSONObject loadJsonFromAssets(String name) {
		JSONObject json;
		String json_string;
		try {
			// Reads the whole asset in one read sized by available() and decodes it as UTF-8;
			// MSHelper.context must already be set.
			InputStream inp = MSHelper.context.getAssets().open("products/jsons/" + name + ".json");
			int size = inp.available();
			byte[] buffer = new byte[size];
			inp.read(buffer);
			inp.close();
			json_string = new String(buffer, "UTF-8");
			json = MSHelper.createJson(json_string);
		} catch (IOException e) {
			json = MSHelper.cleanJson();
		}
		return json;
	}


	public static void copyProductImageFromAsset(String name) {
		AssetManager assetManager = MSHelper.context.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open("products/images/" + name);
			MSFileManager.mkdir(MSFileManager.imagePath+"/products/");
			File outFile = new File(MSFileManager.imagePath+"/products/" + name);
			out = new FileOutputStream(outFile);
			byte buffer[] = new byte[in.available()];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.flush();
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap createBitmap(String name, String md5) {
		Bitmap bitmap = null;
		String path = MSFileManager.imagePath+"/products/" + name;

		// A null md5 skips the check; a mismatch, including a missing file whose hash is null,
		// queues a download and returns null.
		if(md5 == null || md5.equals(getFileMD5(path)))
			bitmap =  BitmapFactory.decodeFile(path);
		else
		{
			MSFileManager.addToDownloadList(name,md5);
		}
		return bitmap;

	}

	private static ArrayList<ImageView> requestImageViews;
	private static ArrayList<String> requestNames;
	/**
	 * Parallel lists: index i pairs a name with its view until that name's download is published;
	 * one name may serve several views.
	 */
	public static void requestImage(String name, ImageView image) {
		if (requestNames == null)
			requestNames = new ArrayList<String>();
		if (requestImageViews == null)
			requestImageViews = new ArrayList<ImageView>();
		requestNames.add(name);
		requestImageViews.add(image);
	}

	/**
	 * Flat queue of pairs: file name at an even index, its MD5 right after it.
	 */
	private static ArrayList<String> downloadList;
	private static boolean downloading = false;

	// the list and the flag are shared with the download task: both are used under this class's lock
	private static synchronized void addToDownloadList(String fileName,String fileMD5) {
		if (downloadList == null)
			downloadList = new ArrayList<String>();
		// A name already queued is not added again, so repeated misses download it once.
		if (!downloadList.contains(fileName)) {
			downloadList.add(fileName);
			downloadList.add(fileMD5);
		}
		// While a task runs, new pairs only join the queue it is draining.
		if (!downloading) {
			downloading = true;
			// download image in other thread
			class Operation extends AsyncTask<Void, String, Boolean> {

				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						String folder = "products";
						while (true) {
							String img, md5;
							// Testing emptiness and clearing the flag under the same lock as
							// addToDownloadList means a concurrently added pair is either taken by
							// this loop or starts a new task.
							synchronized (MSFileManager.class) {
								if (downloadList.isEmpty()) {
									downloading = false;
									break;
								}
								img = downloadList.remove(0);
								md5 = downloadList.remove(0);
							}
							if (MSHTTP.downloadImage(folder, img,md5))
								publishProgress(img);
						}
					} catch (Exception ex) {
						downloading = false;
					}

					return true;
				}

				@Override
				protected void onProgressUpdate(String... img) {
					super.onProgressUpdate(img);
					// Runs on the UI thread; walking backwards lets matches be removed without
					// skipping an index.
					for (int i = requestNames.size() - 1; i >= 0; i--) {
						if (img[0].equals(requestNames.get(i))) {
							try {
								// Null md5 decodes without rehashing, since MSHTTP already
								// validated the file.
								requestImageViews.get(i)
										.setImageBitmap(MSFileManager.createBitmap(img[0],null));
							} catch (Exception ex) {
								Log.d(MSTag.Log, ex.toString());
							}
							requestNames.remove(i);
							requestImageViews.remove(i);
						}
					}
				}

			}
			new Operation().execute();
		}
	}
	
}
