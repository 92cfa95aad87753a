/*
 * Gives the rest of the program access to Android device and app services as a plugin bound to one
 * Activity: device info, memory, brightness, notch size, saving and sharing photos, camera and
 * album intents, runtime permissions and download creation. onCreate() stores the activity and
 * registers a signal-strength listener, which onDestroy() removes. Most methods return early with
 * a default (false, 0, 1.0 or "") while no activity is bound. Permission state combines the system
 * check, the rationale flag and a per-permission "first request" flag kept through Utils.
 * requestPermission() and onRequestPermissionsResult() clear that flag, and isRejectPermanently()
 * reads it.
 */
package com.zenvorio.gamety;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.zenvorio.thirdparty.EmulatorCheckUtil;
import com.zenvorio.thirdparty.ScreenAdaptation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class NativePlatform extends PluginBase
{

	/**
	 * Passed to requestPermissions. onRequestPermissionsResult does not compare it against
	 * permsRequestCode.
	 */
	final static int PERMISSION_REQUEST_CODE = 0x90;

	LRPhoneStateListener mPhoneStateListener = new LRPhoneStateListener();
	TelephonyManager mTelephonyManager = null;
	Activity mActivity = null;
	/**
	 * Cache for getUUID, filled on the first call.
	 */
	String mUUID = null;

	public NativePlatform()
	{
		super();
	}

	@Override
	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		mActivity = activity;
		mTelephonyManager = (TelephonyManager) activity.getSystemService( Context.TELEPHONY_SERVICE );
		// Must run before any getSingalStrength call returns live data, because the listener only
		// receives updates after this registration.
		mTelephonyManager.listen( mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS );
	}

	@Override
	public void onDestroy()
	{
		// only the game screen that registered the listener releases it
		if( mTelephonyManager != null && mActivity.isDestroyed() )
		{
			mTelephonyManager.listen( mPhoneStateListener, PhoneStateListener.LISTEN_NONE );
		}
	}

	/**
	 * grantResults is not read: every listed permission is marked as already requested, whether it
	 * was granted or denied.
	 */
	@Override
	public void onRequestPermissionsResult( int permsRequestCode, String[] permissions, int[] grantResults )
	{
		// set all first request permissions state to false
		for( String perm : permissions )
		{          
			setPermissionRequested( perm );
		}
	}

	public int getSingalStrength()
	{
		return mPhoneStateListener.getSingalStrength();
	}

	public String getOSVersion() 
	{
		try 
		{
			// Produces "<model>,<sdk>,<release>", for example "<model>,33,13".
			return Build.MODEL + ',' +  Build.VERSION.SDK_INT + ',' + Build.VERSION.RELEASE;
		}
		catch( Exception ex ) 
		{
			ex.printStackTrace();
			return "";
		}
	}

	public int getAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public String getUUID()
	{
		// readUUID returns "" rather than null on failure, so an empty ID is cached too and never
		// read again.
		if( mUUID == null )
		{
			mUUID = readUUID();
		}
		return mUUID;
	}

	/**
	 * Static, so the path survives across plugin instances. It is set only after a successful
	 * save.
	 */
	static String m_SavePhotoPath;

	public String getSavePhotoPath()
	{
		Utils.log( "NativePlatform:getSavePhotoPath. m_SavePhotoPath:" + m_SavePhotoPath);
		return m_SavePhotoPath;
	}

	/**
	 * Copies the source image into a fixed DCIM subfolder of external storage, asks the media
	 * scanner to index it, records the new path and deletes the source. Returns false when there
	 * is no activity, the folder cannot be created, the source is missing, or any step throws.
	 */
	public boolean savePhoto2Gallery( String srcPhotoPath, String destPhotoName )
	{
		Utils.log( "NativePlatform:savePhoto2Gallery. 1"
		+ "  srcPhotoPath:" + srcPhotoPath
		+ "    destPhotoName:" + destPhotoName );

		if( mActivity == null )
		{
			Utils.log( "NativePlatform:savePhoto2Gallery. 2");
			return false;
		}

		try
		{
			Utils.log( "NativePlatform:savePhoto2Gallery. 3");
			String galleryPath = Environment.getExternalStorageDirectory()
			+ File.separator + Environment.DIRECTORY_DCIM
			+ File.separator + "LightOfThel" + File.separator;

			Utils.log( "NativePlatform:savePhoto2Gallery. 4 " + " galleryPath=" + galleryPath);

			File storePath = new File( galleryPath );
			if( !storePath.exists() )
			{
				Utils.log( "NativePlatform:savePhoto2Gallery. 5");
				if( !storePath.mkdirs() )
				{
					Utils.log( "NativePlatform:savePhoto2Gallery. 6");
					return false;
				}
			}

			Utils.log( "NativePlatform:savePhoto2Gallery. 7");

			File fileSrc = new File( srcPhotoPath );
			if( !fileSrc.exists() )
			{
				Utils.log( "NativePlatform:savePhoto2Gallery. 8");
				return false;
			}

			Utils.log( "NativePlatform:savePhoto2Gallery. 9");

			File fileDst = new File( galleryPath, destPhotoName );
			Utils.log( "NativePlatform:savePhoto2Gallery. 11");
			// FileOutputStream below truncates an existing file anyway, so the file only needs
			// creating when it is absent.
			if( !fileDst.exists() || fileDst.isDirectory() )
			{
				Utils.log( "NativePlatform:savePhoto2Gallery. 12");
				fileDst.createNewFile();
			}

			Utils.log( "NativePlatform:savePhoto2Gallery. 13");

			try( InputStream is = new FileInputStream( fileSrc );
				OutputStream os = new FileOutputStream( fileDst ) )
			{
				byte[] buffer = new byte[1024];
				int length = 0;

				// Stops when read returns -1 at end of file.
				while( ( length = is.read( buffer ) ) > 0 )
				{
					os.write( buffer, 0, length );
				}

				Utils.log( "NativePlatform:savePhoto2Gallery. 14");
			}

			Uri photoUri = Uri.fromFile( fileDst );
			// The scan broadcast is what makes the copied file show up in gallery apps.
			mActivity.sendBroadcast( new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE", photoUri ) );

			m_SavePhotoPath = galleryPath + destPhotoName;

			Utils.log( "NativePlatform:savePhoto2Gallery. 15 m_SavePhotoPath: " + m_SavePhotoPath);

			// The source is removed only after the copy and the broadcast have succeeded.
			fileSrc.delete();

			Utils.log( "NativePlatform:savePhoto2Gallery. 16");

			return true;
		}
		catch( Exception e )
		{
			Utils.log( "NativePlatform:savePhoto2Gallery. 17 a" + e.getMessage());
			return false;
		}
	}


	public void sharePhoto(String szPhotoPath){

		if(mActivity == null){
			return;
		}

		// getUriForFile throws IllegalArgumentException when the authority does not match a
		// declared FileProvider or the path is outside its configured roots.
		final String AUTHORITY = mActivity.getPackageName() + ".fileProvider";

		Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, new File(szPhotoPath));
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		mActivity.startActivity(Intent.createChooser(shareIntent, "share"));
	}


	public boolean hasNotchInScreen(){

		if(mActivity == null){
			return false;
		}

		return ScreenAdaptation.hasNotchInScreen(mActivity);

	}

	public int getNotchSize(){
		if(mActivity ==null){
			return 0;
		}

		return ScreenAdaptation.getNotchSize(mActivity.getBaseContext());
	}

	public int getUsedMemory()
	{
		if(mActivity ==null){
			return 0;
		}

		try
		{
			int pid = android.os.Process.myPid();
			// getTotalPrivateDirty is in kilobytes, so dividing by 1024 gives megabytes: 262144 kB
			// becomes 256. Any exception falls through to 0.
			android.os.Debug.MemoryInfo[] myMemInfo = ((ActivityManager)this.mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[] { pid });  
			return myMemInfo[0].getTotalPrivateDirty()/1024;
		}
		catch(Exception ex)
		{

		}

		return 0;

	}

	public int getTotalMemory()
	{
		if(mActivity ==null){
			return 0;
		}

		try
		{
			ActivityManager manager = (ActivityManager)this.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			manager.getMemoryInfo(outInfo);
			// totalMem is in bytes, so dividing twice by 1024 gives megabytes: 4294967296 becomes
			// 4096.
			return (int)(outInfo.totalMem/1024/1024);
		}
		catch(Exception ex)
		{

		}

		return 0;

	}

	public boolean isEmulator()
	{
		return EmulatorCheckUtil.getSingleInstance().isEmulator(mActivity);
	}

	public void restartApp()
	{
		Utils.restartApp( mActivity );
	}

	public int getCPUArch() 
	{
		return Utils.getCPUArch();
	}

	public float getBrightness() 
	{
		if( mActivity == null )
		{
			Utils.log( "activity is null" );
			return 1.0f;
		}
		Window window = mActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// screenBrightness is -1 when the window follows the system setting, so callers can get -1
		// as well as values from 0 to 1.
		return lp.screenBrightness;
	}

	public void setBrightness( float brightness )
	{
		if( mActivity == null )
		{
			Utils.log( "activity is null" );
			return;
		}
		Window window = mActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A value from 0 to 1 overrides brightness for this window only. A negative value restores
		// the system setting.
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}

	public String getCountryCode() 
	{
		String code = Locale.getDefault().getCountry().toUpperCase();
		Utils.log( "getCountryCode " + code );
		return code;
	}

	public void killProcess()
	{
		Utils.log( "killProcess" );
		// Ends the process at once, without running any further lifecycle callbacks.
		android.os.Process.killProcess( android.os.Process.myPid() );
	}

	public String getOBBPath()
	{
		if(mActivity ==null){
			return "";
		}
		return Utils.getOBBPath(mActivity);
	}

	/**
	 * Returns an idle downloader. Nothing happens until the caller invokes start().
	 */
	public LRFileDownloader createLRFileDownloader( String url, String filePath, int fileSize, boolean checkMD5, String md5 )
	{
		return new LRFileDownloader(url,filePath,fileSize,checkMD5,md5);
	}

	public void requestPermission( String perm ) 
	{
		Utils.log( "requestPermission " + perm );
		if( mActivity == null )
		{
			return;
		}
		// Takes a semicolon-separated list:
		// "android.permission.CAMERA;android.permission.RECORD_AUDIO" becomes two entries shown in
		// one system request.
		String[] arr = perm.split(";");
		for( String ele:arr )
		{
			Utils.setIsFirstRequestPerm( mActivity, ele, false );
		}
		ActivityCompat.requestPermissions( 
			mActivity, 
			arr, 
			PERMISSION_REQUEST_CODE 
		);
	}

	public void setPermissionRequested( String perm )
	{
		Utils.log( "setPermissionRequested " + perm );
		if( mActivity == null )
		{
			return;
		}
		Utils.setIsFirstRequestPerm( mActivity, perm, false );
	}

	public boolean hasPermission( String perm )
	{
		boolean ret = true;
		// Before API 23, permissions are granted at install time, so true is returned without a
		// check.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			if( mActivity == null )
			{
				return false;
			}
			int checkPermission = PermissionChecker.checkSelfPermission( mActivity, perm );
			ret = checkPermission == PackageManager.PERMISSION_GRANTED;
		}
		return ret;
	}

	/**
	 * On the device type DeviceUtils flags here, the AppOps mode decides: MODE_IGNORED counts as
	 * permanently rejected. Elsewhere the answer is inferred: asked before, still not granted, and
	 * no rationale offered means the system will not show the dialog again. For example, after one
	 * denial with "don't ask again", the flag is false, hasPermission is false and the rationale
	 * is false, so this returns true.
	 */
	public boolean isRejectPermanently( String perm )
	{
		boolean ret = true;
		Utils.log( "isRejectPermanently start" );
		if( mActivity == null )
		{
			return false;
		}

		if( DeviceUtils.GetAndroidPhoneType() == DeviceUtils.AndroidPhoneType.XiaoMi )
		{
			Utils.log( "isRejectPermanently xiao mi" );
			String permStr = permToAppOpsTR( perm );
			AppOpsManager ops = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
			// An unmapped permission gives "" from permToAppOpsTR, which is passed to checkOp
			// unchanged.
			int checkOp = ops.checkOp( permStr, Binder.getCallingUid(), mActivity.getPackageName() );

			Utils.log( "isRejectPermanently xiao mi perm " + permStr + " " + checkOp );

			return checkOp == AppOpsManager.MODE_IGNORED;
		}
		else
		{
			Utils.log( "isRejectPermanently other" );
			boolean permFirstRequested = Utils.getIsFirstRequestPerm( mActivity, perm );
			boolean showReq = ActivityCompat.shouldShowRequestPermissionRationale( mActivity, perm );

			Utils.log( "isRejectPermanently perm " + perm + " shouldShowRationale " + showReq +" isFirstRequest " + permFirstRequested );

			if( !permFirstRequested && !hasPermission( perm ) && !showReq )
			{
				// not first request, has not perm and showReq false
				ret = true;
			}
			else
			{
				ret = false;
			}
		}

		Utils.log( "isRejectPermanently " + ( ret?"true":"false" ) );
		return ret;
	}

	public void goIntentSetting() 
	{
		Utils.log( "goIntentSetting start" );
		if( mActivity == null )
		{
			return;
		}
		Intent intent = new Intent();
		intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		// Opens this app's own details page in system settings, where the user can change
		// permissions by hand.
		intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
		try 
		{
			mActivity.startActivity( intent );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void takePhoto()
	{
		Utils.log( "takePhoto start" );
		if( mActivity == null )
		{
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to zone_temp.jpg in the external cache through a
		// FileProvider URI. Request codes 41112 here and 41111 for the album tell the two results
		// apart.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", new File(mActivity.getExternalCacheDir().getAbsolutePath(), "zone_temp.jpg")));

		try 
		{
			mActivity.startActivityForResult(intent, 41112);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void openAlbum() 
	{
		Utils.log( "openAlbum start" );
		if( mActivity == null )
		{
			return;
		}

		Intent intent = new Intent( "android.intent.action.GET_CONTENT" );
		intent.setType("image/*");
		try
		{
			mActivity.startActivityForResult(intent, 41111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String getInnerDirPath()
	{
		if( mActivity == null )
		{
			return "";
		}

		return mActivity.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	boolean isAppBundle()
	{
		return Utils.isAppBundle( mActivity );
	}


	/**
	 * Maps six runtime permission names to AppOpsManager operation strings. Any other name returns
	 * "".
	 */
	String permToAppOpsTR( String targetPerm )
	{
		String ret = "";
		if( targetPerm.equals(Manifest.permission.READ_SMS) )
		{
			ret = "android:read_sms";
		} 
		else if( targetPerm.equals(Manifest.permission.SEND_SMS) )
		{
			ret = "android:send_sms";
		} 
		else if( targetPerm.equals(Manifest.permission.RECORD_AUDIO) )
		{
			ret = "android:record_audio";
		}
		else if( targetPerm.equals(Manifest.permission.ACCESS_FINE_LOCATION) ) 
		{
			ret = "android:fine_location";
		} 
		else if (targetPerm.equals(Manifest.permission.READ_PHONE_STATE)) 
		{
			ret = "android:read_phone_state";
		} 
		else if (targetPerm.equals( Manifest.permission.SYSTEM_ALERT_WINDOW ) )
		{
			ret = "android:system_alert_window";
		}
		return ret;
	}  


	String readUUID()
	{
		// mApplication is inherited from PluginBase. The ANDROID_ID is trimmed, and "" is returned
		// when there is no application or the lookup throws.
		if( mApplication == null )
		{
			return "";
		}
		String ret = "";
		try
		{
			ret = Settings.Secure.getString( mApplication.getContentResolver(), Settings.Secure.ANDROID_ID).trim();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return ret;	
	}
}
