/*
 * Prepares a per-architecture native library and its metadata file, then loads and hooks them
 * before the game starts. Two copies are kept: an internal Bin directory under the app's files dir
 * and an external Bin directory reached through the external cache dir. run wipes both directories
 * when the stored version code changes. It then fills in a missing architecture's library from the
 * OBB or, failing that, from servers on a background thread that restarts the app when done. When
 * the external set is complete and flag.txt is present, it is copied over the internal one, and
 * the internal files are loaded and hooked, with progress and errors reaching the UI through the
 * caller's Handler as what=1 and what=2 messages.
 */
package com.zenvorio.gamety;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvorio.thirdparty.xhook.XHook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSoDllUpdate {

	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * reach it. It holds no other state: everything lives in files and preferences.
	 */
	private static AppSoDllUpdate instance = new AppSoDllUpdate();

	private AppSoDllUpdate() {
	}

	public static AppSoDllUpdate getInstance() {
		return instance;
	}

	/**
	 * Returns false only when the current architecture's library has to be downloaded, meaning a
	 * background thread is now running and will restart the app; the caller should then stop
	 * normal startup. Packages for which isIl2ppPkg is false skip every step and get true.
	 * Cleaning runs first so a version change forces re-extraction, and processUpdateSO runs only
	 * once the library is known to be in place.
	 */
	public boolean run(Activity activity, Handler activityHandler)
	{
		if(isIl2ppPkg(activity))
		{
			processCleanSO(activity);
			if(processMissArchSO(activity, activityHandler))
			{
				processUpdateSO(activity);
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The stored version code defaults to 0, so a first run differs from any nonzero installed
	 * code. On a mismatch both Bin directories are deleted before the new code is saved, so files
	 * from an older install are never loaded.
	 */
	void processCleanSO(Activity activity)
	{
		int prefVersionCode = Utils.getPrefInt(activity, "PrefKeyVersionCode", 0);
		int curVersionCode = Utils.getVersionCode(activity);
		Utils.log("AppSoDllUpdate processCleanSO prefVersionCode " + prefVersionCode + " curVersionCode " + curVersionCode);
		if(prefVersionCode != curVersionCode)
		{
			String innerBinDir = getInnerBinDir(activity);
			String outterBinDir = getOutterBinDir(activity);
			Utils.deleteDir(innerBinDir);
			Utils.deleteDir(outterBinDir);
			Utils.setPrefInt(activity, "PrefKeyVersionCode", curVersionCode);
			Utils.log("AppSoDllUpdate processCleanSO clean inner & outter dir because versioncode change");
		}
	}

	boolean processMissArchSO(Activity activity, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate processMissArchSO");
		String missArchSo = Utils.getAppConfigStringVal(activity, "MissArchSO");
		Utils.log("AppSoDllUpdate processMissArchSO missArchSo " + missArchSo + " cpuArch " + Utils.getCPUArch());
		// Acts only when the app config's MissArchSO string contains the current CPU arch value as
		// a substring; for example, config "1;3" with arch 3 matches.
		if (!missArchSo.equals("") && missArchSo.contains(String.valueOf(Utils.getCPUArch()))) {
			String soDirName = Utils.getCPUArchSODirName(Utils.getCPUArch());
			String obbPath = Utils.getOBBPath(activity);
			String innerBinDir = getInnerBinDir(activity);
			String outterBinDir = getOutterBinDir(activity);
			// Library paths follow <Bin>/jniLibs/<soDirName>/libil2cpp.so and metadata paths
			// follow <Bin>/Data/Managed/Metadata/global-metadata.dat. processUpdateSO builds the
			// same paths, so both methods must change together.
			String innerSoPath = innerBinDir + "jniLibs/" + soDirName + "/libil2cpp.so";
			String outterSoPath = outterBinDir + "jniLibs/" + soDirName + "/libil2cpp.so";
			String innerMetaDatPath = innerBinDir + "Data/Managed/Metadata/global-metadata.dat";
			String outterMetaDatPath = outterBinDir + "Data/Managed/Metadata/global-metadata.dat";
			String innerSoDirPath = innerBinDir + "jniLibs/" + soDirName + "/";
			String outterSoDirPath = outterBinDir + "jniLibs/" + soDirName + "/";
			String innerMetaDirPath = innerBinDir + "Data/Managed/Metadata/";
			String outterMetaDirPath = outterBinDir + "Data/Managed/Metadata/";
			Utils.log("AppSoDllUpdate processMissArchSO obbPath " + obbPath + " " + Utils.isFileExists(obbPath));
			Utils.log("AppSoDllUpdate processMissArchSO innerBinDir " + innerBinDir + " " + Utils.isFileExists(innerBinDir));
			Utils.log("AppSoDllUpdate processMissArchSO outterBinDir " + outterBinDir + " " + Utils.isFileExists(outterBinDir));
			Utils.log("AppSoDllUpdate processMissArchSO innerSoPath " + innerSoPath + " " + Utils.isFileExists(innerSoPath));
			Utils.log("AppSoDllUpdate processMissArchSO outterSoPath " + outterSoPath + " " + Utils.isFileExists(outterSoPath));
			Utils.log("AppSoDllUpdate processMissArchSO innerMetaDatPath " + innerMetaDatPath + " " + Utils.isFileExists(innerMetaDatPath));
			Utils.log("AppSoDllUpdate processMissArchSO outterMetaDatPath " + outterMetaDatPath + " " + Utils.isFileExists(outterMetaDatPath));

			// Whenever an internal file exists or has just been produced, a file is created at the
			// matching external path. processUpdateSO checks for these external files before it
			// will use the internal ones.
			if (!Utils.isFileExists(innerMetaDatPath)) {
				Utils.log("AppSoDllUpdate processMissArchSO start process dat");
				Utils.createDir(innerMetaDirPath);
				Utils.createDir(outterMetaDirPath);
				// If extraction from assets fails, nothing is created in the external tree and
				// processing moves on to the library; the error has already been sent to the
				// handler.
				if(unzipMissMetaDat(activity, innerMetaDatPath, activityHandler))
				{
					Utils.createFile(outterMetaDatPath);
					Utils.log("AppSoDllUpdate processMissArchSO unzipMissMetaDat success");
				}
			}
			else
			{
				Utils.createDir(outterMetaDirPath);
				Utils.createFile(outterMetaDatPath);
			}

			if (!Utils.isFileExists(innerSoPath)) {
				Utils.log("AppSoDllUpdate processMissArchSO start process so");
				Utils.createDir(innerSoDirPath);
				Utils.createDir(outterSoDirPath);
				boolean unzipSuccess = false;
				// The OBB zip is tried first. If it is missing or extraction fails, the download
				// path below runs, even though unzipMissArchSO has already posted an error
				// message.
				if (Utils.isFileExists(obbPath)) {
					if(unzipMissArchSO(obbPath, soDirName, innerSoPath, activityHandler))
					{
						unzipSuccess = true;
						Utils.createFile(outterSoPath);
						Utils.log("AppSoDllUpdate processMissArchSO unzipMissArchSO success");
					}
				}

				if(!unzipSuccess)
				{
					// The download runs on its own thread and also fetches the metadata again,
					// overwriting the copy just extracted. Returning false tells run not to call
					// processUpdateSO in this launch.
					downloadMissArchSO(activity, activityHandler, soDirName, innerSoPath, innerMetaDatPath, outterSoPath, outterMetaDatPath);
					return false;
				}
			}
			else
			{
				Utils.createDir(outterSoDirPath);
				Utils.createFile(outterSoPath);
			}
		}
		else
		{
			Utils.log("AppSoDllUpdate processMissArchSO do not miss current arch so");
		}
		return true;
	}

	/**
	 * Uses the internal files only when the external dir, external library and external metadata
	 * file all exist; otherwise the internal dir is deleted. flag.txt in the external dir marks
	 * content waiting to be copied inward, and it is deleted after a successful copy so the copy
	 * happens once.
	 */
	void processUpdateSO(Activity activity)
	{
		Utils.log("AppSoDllUpdate processUpdateSO");
		String soDirName = Utils.getCPUArchSODirName(Utils.getCPUArch());
		String innerBinDir = getInnerBinDir(activity);
		String outterBinDir = getOutterBinDir(activity);
		String innerSoPath = innerBinDir + "jniLibs/" + soDirName + "/libil2cpp.so";
		String outterSoPath = outterBinDir + "jniLibs/" + soDirName + "/libil2cpp.so";
		String innerMetaDatPath = innerBinDir + "Data/Managed/Metadata/global-metadata.dat";
		String outterMetaDatPath = outterBinDir + "Data/Managed/Metadata/global-metadata.dat";
		String flagFilePath = outterBinDir + "flag.txt";
		boolean isSameInnerAndOutterBinDir = isSameABSPath(innerBinDir, outterBinDir);
		Utils.log("AppSoDllUpdate processUpdateSO innerBinDir " + innerBinDir + " " + Utils.isFileExists(innerBinDir));
		Utils.log("AppSoDllUpdate processUpdateSO outterBinDir " + outterBinDir + " " + Utils.isFileExists(outterBinDir));
		Utils.log("AppSoDllUpdate processUpdateSO innerSoPath " + innerSoPath + " " + Utils.isFileExists(innerSoPath));
		Utils.log("AppSoDllUpdate processUpdateSO outterSoPath " + outterSoPath + " " + Utils.isFileExists(outterSoPath));
		Utils.log("AppSoDllUpdate processUpdateSO innerMetaDatPath " + innerMetaDatPath + " " + Utils.isFileExists(innerMetaDatPath));
		Utils.log("AppSoDllUpdate processUpdateSO outterMetaDatPath " + outterMetaDatPath + " " + Utils.isFileExists(outterMetaDatPath));
		Utils.log("AppSoDllUpdate processUpdateSO flagFilePath " + flagFilePath+ " " + Utils.isFileExists(flagFilePath));
		Utils.log("AppSoDllUpdate processUpdateSO isSameInnerAndOutterBinDir " + isSameInnerAndOutterBinDir);

		if(Utils.isFileExists(outterBinDir) && Utils.isFileExists(outterSoPath) && Utils.isFileExists(outterMetaDatPath)) {
			// When both dirs resolve to the same canonical path, copying a tree onto itself is
			// pointless, so the flag is removed to skip the copy step.
			if(isSameInnerAndOutterBinDir)
			{
				Utils.deleteFile(flagFilePath);
				Utils.log("AppSoDllUpdate processUpdateSO same bin dir");
			}

			if (Utils.isFileExists(flagFilePath)) {
				Utils.log("AppSoDllUpdate processUpdateSO copy outter");
				// On either failure the internal dir is removed entirely, so a half-copied tree is
				// never loaded. The flag stays, so the copy is retried on the next launch.
				if (!Utils.createDirForce(innerBinDir)) {
					Utils.log("AppSoDllUpdate processUpdateSO createDirForce error " + innerBinDir);
					Utils.deleteDir(innerBinDir);
					return;
				}
				if (!Utils.copyDir(outterBinDir, innerBinDir)) {
					Utils.log("AppSoDllUpdate processUpdateSO copyDir error " + outterBinDir + " " + innerBinDir);
					Utils.deleteDir(innerBinDir);
					return;
				}
				Utils.deleteFile(flagFilePath);
				Utils.log("AppSoDllUpdate processUpdateSO copy outter data finish");
				Utils.log("AppSoDllUpdate processUpdateSO innerSoPath copyed " + innerSoPath + " " + Utils.isFileExists(innerSoPath));
				Utils.log("AppSoDllUpdate processUpdateSO innerMetaDatPath copyed " + innerMetaDatPath + " " + Utils.isFileExists(innerMetaDatPath));
			}

			// The order is needed: the hook framework is initialised with the activity, three
			// libraries are loaded by name, and the internal library is loaded by absolute path.
			// Only then does LRNativeHandler receive the library and metadata paths, and finally
			// the hooks are refreshed.
			if (Utils.isFileExists(innerSoPath) && Utils.isFileExists(innerMetaDatPath)) {
				Utils.log("AppSoDllUpdate processUpdateSO start hook");
				XHook.getInstance().init(activity);
				Utils.loadLibrary("main");
				Utils.loadLibrary("unity");
				Utils.loadLibrary("lrnative");
				Utils.load(innerSoPath);
				LRNativeHandler.getInstance().Hook(innerSoPath, innerMetaDatPath);
				XHook.getInstance().refresh(false);
			}
		}
		else
		{
			Utils.log("AppSoDllUpdate processUpdateSO clean inner dir because outter not exist");
			Utils.deleteDir(innerBinDir);
		}
	}

	void processDll(Activity activity)
	{
		Utils.log("AppSoDllUpdate processDll");
		LRNativeHandler.getInstance().StartHookDll(0);
	}

	String getInnerBinDir(Activity activity)
	{
		// Always ends with a slash so callers can append relative paths directly.
		return activity.getFilesDir().getAbsolutePath() + "/Bin/";
	}

	String getOutterBinDir(Activity activity)
	{
		// Goes up one level from the external cache dir to reach the external files dir.
		// isSameABSPath resolves the ".." when comparing this path with the internal one.
		return Utils.getExternalCacheDir(activity) + "/../files/Bin/";
	}

	/**
	 * Returns false as soon as the asset folder bin/Data/Managed lists Assembly-CSharp.dll. It
	 * returns true otherwise, including when the folder is empty or listing throws an IOException.
	 */
	boolean isIl2ppPkg(Activity activity)
	{
		try {
			String[] files = activity.getAssets().list("bin/Data/Managed");
			for(int i = 0; i < files.length; ++i) {
				String file = files[i];
				if(file.equals("Assembly-CSharp.dll"))
				{
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	boolean isSameABSPath(String path1, String path2)
	{
		// Canonical paths resolve ".." and symbolic links before comparing. Any IOException yields
		// false, so the paths are treated as different.
		File file1 = new File(path1);
		File file2 = new File(path2);
		try {
			return file1.getCanonicalPath().equals(file2.getCanonicalPath());
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Extracts the entry jniLibs/<soDirName>/libil2cpp.so from the OBB zip. Bytes go to soDstPath
	 * + ".temp", which is renamed onto the target only after the whole entry is copied, so an
	 * interrupted extraction leaves no partial file at the final path. A missing entry makes
	 * getInputStream throw, which is reported and yields false.
	 */
	boolean unzipMissArchSO(String obbPath, String soDirName, String soDstPath, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate unzipMissArchSO obbPath " + obbPath + " soDirName " + soDirName + " soDstPath " + soDstPath);
		String zipEntryName = "jniLibs/" + soDirName + "/libil2cpp.so";
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			zipFile = new ZipFile(obbPath);
			zipEntry = zipFile.getEntry(zipEntryName);
			inputStream = zipFile.getInputStream(zipEntry);
			String soDstTempPath = soDstPath + ".temp";
			File soDstFile = new File(soDstTempPath);
			fileOutputStream = new FileOutputStream(soDstFile);
			int READ_SIZE = 4 * 1024;
			byte[] buf = new byte[READ_SIZE];
			int len;
			long startTime = System.currentTimeMillis();
			while ((len = inputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();
			// The old target is deleted first so the rename moves the temp file into a free path.
			Utils.deleteFile(soDstPath);
			Utils.renameFile(soDstTempPath, soDstPath);
			Utils.log("AppSoDllUpdate unzipMissArchSO success " + Utils.isFileExists(soDstPath) + " cost " + (System.currentTimeMillis() - startTime));
			return true;
		} catch (Exception e) {
			String errorMsg = "AppSoDllUpdate unzipMissArchSO failed " + e.getMessage();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "UnzipMissArchSO Exception", errorMsg);
		} finally {
			// This runs on success too, closing streams already closed above; closing these stream
			// and zip classes a second time has no effect.
			closeQuietly(inputStream, fileOutputStream, zipFile);
		}
		return false;
	}

	/**
	 * Copies the metadata file bundled in assets to datDstPath, using the same
	 * temp-file-then-rename pattern as unzipMissArchSO. There is no zip here, so null is passed to
	 * closeQuietly.
	 */
	boolean unzipMissMetaDat(Activity activity, String datDstPath, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate unzipMissMetaDat datDstPath " + datDstPath);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = activity.getAssets().open("bin/Data/Managed/Metadata/global-metadata.dat");
			String datDstTempPath = datDstPath + ".temp";
			File datDstFile = new File(datDstTempPath);
			fileOutputStream = new FileOutputStream(datDstFile);
			int READ_SIZE = 4 * 1024;
			byte[] buf = new byte[READ_SIZE];
			int len;
			long startTime = System.currentTimeMillis();
			while ((len = inputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();
			Utils.deleteFile(datDstPath);
			Utils.renameFile(datDstTempPath, datDstPath);
			Utils.log("AppSoDllUpdate unzipMissMetaDat success " + Utils.isFileExists(datDstPath) + " cost " + (System.currentTimeMillis() - startTime));
			return true;
		} catch (Exception e) {
			String errorMsg = "AppSoDllUpdate unzipMissMetaDat failed " + e.getMessage();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "UnzipMissMetaDat Exception", errorMsg);
		} finally {
			closeQuietly(inputStream, fileOutputStream, null);
		}
		return false;
	}

	/**
	 * Extracts the first entry of the zip, whatever its name, to dstPath through a temp file; an
	 * empty zip makes nextElement throw, which is reported as an exception. With checkMd5 set, the
	 * digest is computed over the uncompressed bytes as they are written and compared
	 * case-sensitively with md5. On a mismatch false is returned and dstPath keeps its previous
	 * content.
	 */
	boolean unzipSigleFile(String zipPath, String dstPath, boolean checkMd5, String md5, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate unzipSigleFile zipFilePath " + zipPath + " dstPath ");
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			zipFile = new ZipFile(zipPath);
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
			zipEntry = entries.nextElement();
			inputStream = zipFile.getInputStream(zipEntry);
			String dstTempPath = dstPath + ".temp";
			File dstTempFile = new File(dstTempPath);
			fileOutputStream = new FileOutputStream(dstTempFile);
			int READ_SIZE = 4 * 1024;
			byte[] buf = new byte[READ_SIZE];
			int len;
			long startTime = System.currentTimeMillis();
			// Stays null when checking is off; every use of md is guarded by checkMd5.
			MessageDigest md = null;
			if(checkMd5)
			{
				md = MessageDigest.getInstance("MD5");
			}
			while ((len = inputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
				if(checkMd5)
				{
					md.update(buf, 0, len);
				}
			}
			inputStream.close();
			fileOutputStream.close();
			if(checkMd5)
			{
				String md5str = Utils.getMD5Str(md);
				if(!md5str.equals(md5))
				{
					String errorMsg = "AppSoDllUpdate unzipSigleFile failed md5 error md5Str " + md5str + " md5 " + md5 + " size " + zipEntry.getSize();
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "UnzipSigleFile MD5 Error", errorMsg);
					return false;
				}
			}
			Utils.deleteFile(dstPath);
			Utils.renameFile(dstTempPath, dstPath);
			Utils.log("AppSoDllUpdate unzipSigleFile success " + Utils.isFileExists(dstPath) + " cost " + (System.currentTimeMillis() - startTime));
			return true;
		} catch (Exception e) {
			String errorMsg = "AppSoDllUpdate unzipSigleFile failed " + e.getMessage();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "UnzipSigleFile Exception", errorMsg);
		} finally {
			closeQuietly(inputStream, fileOutputStream, zipFile);
		}
		return false;
	}

	/**
	 * Any argument may be null, and an IOException while closing is ignored.
	 */
	void closeQuietly(InputStream inputStream, FileOutputStream fileOutputStream, ZipFile zipFile)
	{
		try {
			if (inputStream != null) inputStream.close();
			if (fileOutputStream != null) fileOutputStream.close();
			if (zipFile != null) zipFile.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Uses one timeout value, in milliseconds, for both connect and read. It follows at most one
	 * 301 or 302 redirect by opening a fresh connection to the Location header; a second redirect
	 * is returned as is, and the caller then sees a non-200 code. Any exception, including a
	 * missing Location header that makes URL construction throw, is reported and null is returned.
	 */
	HttpURLConnection openConnection(String url, int timeout, Handler activityHandler)
	{
		try {
			URL httpurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.connect();
			int code = conn.getResponseCode();
			if(code == HttpURLConnection.HTTP_MOVED_TEMP
				|| code == HttpURLConnection.HTTP_MOVED_PERM)
			{
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				conn = (HttpURLConnection) new URL(location).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.connect();
			}
			return conn;
		} catch (Exception e) {
			String errorMsg = "AppSoDllUpdate openConnection error url " + url + " " + e.getMessage();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "OpenConnection Exception", errorMsg);
		}
		return null;
	}

	void threadSleep(long time)
	{
		try {
			// Interruption is ignored; the caller simply continues after a shorter wait.
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Every error posts what=2 with the same user-facing Error text and the specific message in
	 * DetailError. activityHandler must not be null.
	 */
	void sendSODatError(Handler activityHandler, String error, String detailError)
	{
		Bundle bundle = new Bundle();
		bundle.putString("Error", "Download error, please check your network");
		bundle.putString("DetailError", detailError);
		Message msg = new Message();
		msg.what = 2;
		msg.setData(bundle);
		activityHandler.sendMessage(msg);
	}

	/**
	 * Also what=2, but the Error text is "Downloading" and the detail is empty, so the UI replaces
	 * an earlier error text with a status.
	 */
	void sendSODatDownloading(Handler activityHandler)
	{
		Bundle bundle = new Bundle();
		bundle.putString("Error", "Downloading");
		bundle.putString("DetailError", "");
		Message msg = new Message();
		msg.what = 2;
		msg.setData(bundle);
		activityHandler.sendMessage(msg);
	}

	/**
	 * what=1 carries byte counts, with arg1 as bytes downloaded and arg2 as the total.
	 */
	void sendSoDatDownloadProgress(Handler activityHandler, int downloadedSize, int totalSize)
	{
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = downloadedSize;
		msg.arg2 = totalSize;
		activityHandler.sendMessage(msg);
	}

	String getServerConfigUrl(Activity activity)
	{
		// Joins app config values into a query string, with a random integer appended as the last
		// part so each request URL differs. For example, base B gives
		// B?Platform=P&SDKType=1&AppMajor=2&AppMinor=3&12345.
		return Utils.getAppConfigStringVal(activity, "ServerConfigUrl") + "?Platform=" + Utils.getAppConfigStringVal(activity, "Platform")
				+ "&SDKType=" + Utils.getAppConfigIntVal(activity, "SDKType") + "&AppMajor=" + Utils.getAppConfigIntVal(activity, "Major") + "&AppMinor=" + Utils.getAppConfigIntVal(activity, "Minor")
				+ "&" + Math.abs(new Random().nextInt());
	}

	/**
	 * Returns the whole body with '\n' after each line, or null on any failure. The 20 s value
	 * serves both as the connect and read timeout and as a total budget checked after each line.
	 * Exceeding the budget returns null without posting an error, unlike the other failures.
	 */
	String getUrlContent(String url, Handler activityHandler) {
		long timeout = 20*1000L;
		HttpURLConnection conn = null;
		InputStream in = null;
		InputStreamReader sr = null;
		BufferedReader br = null;
		StringBuilder content = new StringBuilder();
		long startTime = System.currentTimeMillis();
		try {
			conn = openConnection(url, (int)timeout, activityHandler);
			if(conn == null)
			{
				String errorMsg = "AppSoDllUpdate getUrlContent error conn is null url " + url;
				Utils.log(errorMsg);
				sendSODatError(activityHandler, "GetUrlContent Conn Null", errorMsg);
				return null;
			}
			int responseCode = conn.getResponseCode();
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				String errorMsg = "AppSoDllUpdate getUrlContent error responseCode " + responseCode + " url " + url;
				Utils.log(errorMsg);
				sendSODatError(activityHandler, "GetUrlContent ResponseCode Error", errorMsg);
				return null;
			}
			in = conn.getInputStream();
			sr = new InputStreamReader(conn.getInputStream());
			br = new BufferedReader(sr);
			String inputLine;
			while ((inputLine = br.readLine()) != null)
			{
				content.append(inputLine).append('\n');
				long curTime = System.currentTimeMillis();
				// reading took too long, give up on this content
				if (curTime - startTime > timeout)
				{
					return null;
				}
			}
			return content.toString();
		}
		catch (Exception e)
		{
			String errorMsg = "AppSoDllUpdate getUrlContent error Exception " + e.getMessage() + " url " + url;
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "GetUrlContent Exception", errorMsg);
		}
		finally
		{
			try
			{
				if (br != null) br.close();
				if (sr != null) sr.close();
				if (in != null) in.close();
				if(conn != null) conn.disconnect();
			}
			catch (IOException iex)
			{
			}
		}
		return null;
	}

	JSONObject stringToJsonObj(String str, Handler activityHandler)
	{
		// Returns null silently for null input, since getUrlContent has already reported that
		// failure; only parse errors are reported here.
		if(str == null)
		{
			return null;
		}
		try
		{
			return new JSONObject(str);
		} catch (JSONException e)
		{
			String errorMsg = "AppSoDllUpdate stringToJsonObj error " + str + "\n" + e.getMessage();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "StringToJsonObj Exception", errorMsg);
		}
		return null;
	}

	/**
	 * Holds the server config result: the base URLs from BinListBaseUrl split on ';', a list-file
	 * URL derived from each at the same index, and the list number.
	 */
	private class BinListInfo
	{
		public String[] binListBaseUrls;
		public String[] binListUrls;
		public int binListNo;
	}

	/**
	 * Holds one tab-separated row of the bin list file: name, number, size in bytes, expected MD5,
	 * and a path relative to a base URL.
	 */
	private class LRFileInfo
	{
		public String name;
		public int no;
		public int size;
		public String md5;
		public String url;

		/**
		 * Copies every field into this existing instance, so callers can fill objects they passed
		 * in as output parameters.
		 */
		public void clone(LRFileInfo info)
		{
			this.name = info.name;
			this.no = info.no;
			this.size = info.size;
			this.md5 = info.md5;
			this.url = info.url;
		}
	}

	/**
	 * Needs at least five tab-separated fields; extra fields are ignored and shorter lines return
	 * null. For example, "lib.so.zip\t7\t1024\tabc\tp/x.zip" gives size 1024 and url "p/x.zip". A
	 * non-numeric number or size field throws NumberFormatException to the caller.
	 */
	LRFileInfo parseLRFileInfo(String line)
	{
		if(line == null)
		{
			return null;
		}
		String[] words = line.split("\t");
		if(words.length >= 5)
		{
			LRFileInfo lrFileInfo = new LRFileInfo();
			lrFileInfo.name = words[0];
			lrFileInfo.no = Integer.parseInt(words[1]);
			lrFileInfo.size = Integer.parseInt(words[2]);
			lrFileInfo.md5 = words[3];
			lrFileInfo.url = words[4];
			return lrFileInfo;
		}
		return null;
	}

	/**
	 * Loops until it succeeds, sleeping 2 s after each failed attempt, so it blocks the download
	 * thread until usable JSON arrives. Missing keys or wrong types throw JSONException, which the
	 * outer catch reports before retrying.
	 */
	BinListInfo getBinListInfo(String serverConfigUrl, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate getBinListInfo serverConfigUrl " + serverConfigUrl);
		while(true)
		{
			try
			{
				//1. get serverConfigContent
				String serverconfigContent = getUrlContent(serverConfigUrl, activityHandler);
				if(serverconfigContent == null) {
					String errorMsg = "AppSoDllUpdate getBinListInfo error serverConfigContent is null " + serverConfigUrl;
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "GetBinListInfo Content Null", errorMsg);
					threadSleep(2000);
					continue;
				}
				Utils.log("AppSoDllUpdate getBinListInfo serverConfigContent :\n" + serverconfigContent);

				//2. parse serverConfigContent
				JSONObject jsonObj = stringToJsonObj(serverconfigContent, activityHandler);
				if(jsonObj == null) {
					String errorMsg = "AppSoDllUpdate getBinListInfo error serverConfigContent parse json error " + serverConfigUrl;
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "GetBinListInfo JSON Error", errorMsg);
					threadSleep(2000);
					continue;
				}
				String binListBaseUrlStr = jsonObj.getString("BinListBaseUrl");
				String[] binListBaseUrls = binListBaseUrlStr.split(";");
				int binListNo = jsonObj.getInt("BinListNo");
				// A BinListNo of 0 counts as not configured.
				if(binListBaseUrls.length == 0 || binListNo == 0){
					String errorMsg = "AppSoDllUpdate getBinListInfo error binList not config " + serverConfigUrl;
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "GetBinListInfo Config Error", errorMsg);
					threadSleep(2000);
					continue;
				}
				String[] binListUrls = new String[binListBaseUrls.length];
				for (int i = 0; i < binListBaseUrls.length; ++i)
				{
					String binListBaseUrl = binListBaseUrls[i];
					StringBuilder sb = new StringBuilder();
					if (binListBaseUrl.endsWith("/"))
					{
						sb.append(binListBaseUrl);
					} else
					{
						sb.append(binListBaseUrl).append("/");
					}
					// Adds a slash to the base if needed, then appends "<no>/<no>.txt"; for
					// example, base "a/b" with BinListNo 12 gives "a/b/12/12.txt".
					binListUrls[i] = sb.append(binListNo).append("/").append(binListNo).append(".txt").toString();
				}
				BinListInfo binListInfo = new BinListInfo();
				binListInfo.binListBaseUrls = binListBaseUrls;
				binListInfo.binListUrls = binListUrls;
				binListInfo.binListNo = binListNo;
				Utils.log("AppSoDllUpdate getBinListInfo info " + binListInfo.binListBaseUrls[0] + " " + binListInfo.binListUrls[0] + " " + binListInfo.binListNo);
				return binListInfo;
			}
			catch (Exception e)
			{
				String errorMsg = "AppSoDllUpdate getBinListInfo error " + e.getMessage() + " " + serverConfigUrl;
				Utils.log(errorMsg);
				sendSODatError(activityHandler, "GetBinListInfo Exception", errorMsg);
				threadSleep(2000);
			}
		}
	}

	/**
	 * Picks a random list URL on each attempt, spreading retries across mirrors. Each line whose
	 * name contains soDirName fills outSoFileInfo, and each line whose name contains
	 * global-metadata.dat fills outDatFileInfo. With several matches the last one wins, and one
	 * line can fill both. It retries every 2 s until both have been found.
	 */
	void getSoAndDatFileInfo(BinListInfo binListInfo, String soDirName, LRFileInfo outSoFileInfo, LRFileInfo outDatFileInfo, Handler activityHandler)
	{
		Utils.log("AppSoDllUpdate getSoFileInfo " + binListInfo.binListUrls[0] + " " + soDirName);
		while(true)
		{
			//1. get binListContent
			int random = new Random().nextInt(binListInfo.binListUrls.length);
			String binListUrl = binListInfo.binListUrls[random];
			String binListContent = getUrlContent(binListUrl, activityHandler);
			if(binListContent == null)
			{
				String errorMsg = "AppSoDllUpdate getSoFileInfo binListContent is null " + binListUrl;
				Utils.log(errorMsg);
				sendSODatError(activityHandler, "GetSoAndDatFileInfo Context Null", errorMsg);
				threadSleep(2000);
				continue;
			}
			Utils.log("AppSoDllUpdate getSoFileInfo binListContent :\n" + binListContent);

			//2. parse binListContent
			String[] lines = binListContent.split("\n");
			boolean soMatch = false;
			boolean datMatch = false;
			for(String line : lines)
			{
				LRFileInfo lrFileInfo = parseLRFileInfo(line);
				if(lrFileInfo != null)
				{
					if(lrFileInfo.name.contains(soDirName))
					{
						outSoFileInfo.clone(lrFileInfo);
						soMatch = true;
					}
					if(lrFileInfo.name.contains("global-metadata.dat"))
					{
						outDatFileInfo.clone(lrFileInfo);
						datMatch = true;
					}
				}
			}
			if(!soMatch || !datMatch)
			{
				String errorMsg = "AppSoDllUpdate getSoFileInfo binListContent error no soDirName match " + binListContent;
				Utils.log(errorMsg);
				sendSODatError(activityHandler, "GetSoAndDatFileInfo No Match", errorMsg);
				threadSleep(2000);
				continue;
			}
			break;
		}
	}

	/**
	 * Returns null if either argument is null. Otherwise it joins a random base URL with the
	 * file's relative url, putting exactly one slash between them when the base lacks one.
	 */
	String getFileDownloadUrl(BinListInfo binListInfo, LRFileInfo info)
	{
		if(binListInfo == null || info == null)
		{
			return null;
		}
		// The index is drawn using binListUrls.length, which equals binListBaseUrls.length because
		// getBinListInfo sizes one array from the other.
		int binListBaseUrlRandom = new Random().nextInt(binListInfo.binListUrls.length);
		String binListBaseUrl = binListInfo.binListBaseUrls[binListBaseUrlRandom];
		String url;
		if(binListBaseUrl.endsWith("/"))
		{
			url = binListBaseUrl + info.url;
		}
		else
		{
			url = binListBaseUrl + "/" + info.url;
		}
		return url;
	}

	/**
	 * Starts an LRFileDownloader and polls it until it is done, returning false on a stall
	 * timeout, a downloader error or a failed unzip. A url ending in ".zip" is saved to dstPath +
	 * ".zip", the downloader gets false as its fourth argument, and MD5 is verified after
	 * unzipping against the uncompressed bytes. beginProgress offsets progress so two files share
	 * one bar, with the library reporting 0..soSize and the metadata soSize..soSize+datSize.
	 */
	boolean downloadFile(BinListInfo binListInfo, LRFileInfo info, String dstPath, int beginProgress, int totalSize, Handler activityHandler)
	{
		String url = getFileDownloadUrl(binListInfo, info);
		boolean isnNeedUnZip = url.endsWith(".zip");
		String tempDstPath = isnNeedUnZip ? (dstPath + ".zip") : dstPath;
		Utils.log("AppSoDllUpdate downloadFile url " + url + " dstPath " + dstPath + " size " + info.size + " md5 " + info.md5 + " isNeedUnZip " + isnNeedUnZip + " tempDstPath " + tempDstPath);
		long beginTime = System.currentTimeMillis();
		long printTipTime = System.currentTimeMillis();
		LRFileDownloader downloader = new LRFileDownloader(url, tempDstPath, info.size, !isnNeedUnZip, info.md5);
		downloader.start();
		int lastPos = 0;
		int lastPrintTipPos = 0;
		int lastShowPos = 0;
		while(!downloader.getIsDone()) {
			int pos = downloader.getDownloadedSize();
			long curTime = System.currentTimeMillis();
			// Every 10 minutes the current position is compared with the one recorded at the start
			// of that window, and if no byte arrived the download is abandoned. For example, at 10
			// min a position of 5000 against 0 keeps going and restarts the window; a position
			// still at 5000 at 20 min times out.
			if(curTime - beginTime > 10*60*1000)
			{
				if(lastPos - pos == 0)
				{
					String errorMsg = "AppSoDllUpdate downloadFile download timeout " + url;
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "DownloadFile Timeout", errorMsg);
					downloader.dispose();
					return false;
				}
				beginTime = curTime;
				lastPos = pos;
			}
			// Logs every 10 s. When nothing has arrived since the previous log, it also posts a
			// what=2 warning so the UI shows the stalled position.
			if(curTime - printTipTime > 10*1000)
			{
				String tips = "AppSoDllUpdate downloadFile download tips " + (beginProgress + pos) + "/" + totalSize;
				Utils.log(tips);
				if(lastPrintTipPos - pos == 0)
				{
					sendSODatError(activityHandler, "DownloadFile Warning", tips);
				}
				printTipTime = curTime;
				lastPrintTipPos = pos;
			}
			// Progress is posted only when the position has changed, followed by a Downloading
			// status that overwrites any warning text and a 50 ms pause that limits the message
			// rate.
			if(pos > 0 && lastShowPos != pos)
			{
				sendSoDatDownloadProgress(activityHandler, beginProgress + pos, totalSize);
				sendSODatDownloading(activityHandler);
				threadSleep(50);
			}
			lastShowPos = pos;
		}
		Utils.log("AppSoDllUpdate downloadFile download progress " + (beginProgress + downloader.getDownloadedSize()) + "/" + totalSize);
		// An empty error string means success. Flushing before dispose makes sure the data is
		// written out before any unzip reads it.
		if(downloader.getError().equals(""))
		{
			downloader.flush();
			downloader.dispose();
			Utils.log("AppSoDllUpdate downloadFile download finish url " + url);
			if(isnNeedUnZip)
			{
				if(!unzipSigleFile(tempDstPath, dstPath, true, info.md5, activityHandler))
				{
					String errorMsg = "AppSoDllUpdate downloadFile download unzip error " + tempDstPath;
					Utils.log(errorMsg);
					sendSODatError(activityHandler, "DownloadFile Error", errorMsg);
					return false;
				}
				Utils.log("AppSoDllUpdate downloadFile download unzip finish " + tempDstPath);
			}
			return true;
		}
		else
		{
			String errorMsg = "AppSoDllUpdate downloadFile error " + downloader.getError();
			Utils.log(errorMsg);
			sendSODatError(activityHandler, "DownloadFile Error", errorMsg);
			downloader.dispose();
			return false;
		}
	}

	/**
	 * Returns at once; all work happens on a new thread that retries each step every 2 s until it
	 * succeeds. The steps are: fetch the config, find the two entries, download the library, then
	 * download the metadata. Only after both files are in place are the external files created, so
	 * the restarted app finds a complete external set in processUpdateSO.
	 */
	void downloadMissArchSO(Activity activity, Handler activityHandler, String soDirName, String soDstPath, String datDstPath, String outterSoPath, String outterDatPath)
	{
		final String serverConfigUrl = getServerConfigUrl(activity);
		Utils.log("AppSoDllUpdate downloadMissArchSO serverConfigUrl " + serverConfigUrl + " soDirName " + soDirName +
				" soDstPath " + soDstPath + " datDstPath " + datDstPath + " outterSoPath " + outterSoPath + " outterDatPath " + outterDatPath);

		Thread updateThread = new Thread()
		{
			@Override
			public void run()
			{
				// Posts progress 0 of 0 before any network work begins.
				activityHandler.sendEmptyMessage(1);

				sendSODatDownloading(activityHandler);
				BinListInfo binListInfo = getBinListInfo(serverConfigUrl, activityHandler);

				LRFileInfo soFileInfo = new LRFileInfo();
				LRFileInfo datFileInfo = new LRFileInfo();
				getSoAndDatFileInfo(binListInfo, soDirName, soFileInfo, datFileInfo, activityHandler);

				sendSODatDownloading(activityHandler);
				// The bar's total is the sum of both sizes from the bin list, and the metadata
				// download starts its progress where the library's ends.
				while(!downloadFile(binListInfo, soFileInfo, soDstPath, 0, soFileInfo.size + datFileInfo.size, activityHandler))
				{
					threadSleep(2000);
				}

				while(!downloadFile(binListInfo, datFileInfo, datDstPath, soFileInfo.size, soFileInfo.size + datFileInfo.size, activityHandler))
				{
					threadSleep(2000);
				}

				Utils.createFile(outterSoPath);
				Utils.createFile(outterDatPath);
				Utils.restartApp(activity);
			}
		};
		updateThread.start();
	}
}
