/*
 * Hosts a Unity player in an Android activity and forwards lifecycle, input, memory and
 * configuration events to both the player and the PluginManager singleton. onCreate goes through a
 * fixed chain: it goes fullscreen, lets subclasses rewrite the "unity" intent extra, drops a
 * duplicate launcher instance, checks privacy and permissions, shows a white cover splash, then
 * asks AppSoDllUpdate whether to proceed. Only when that returns true is the player created here;
 * otherwise the launch handler receives progress (what 1) and error (what 2) messages that draw
 * overlays. The cover, progress bar and error texts are overlays added with addContentView and
 * removed by the matching close methods, which null their fields so a later show call builds them
 * again.
 */
package com.zenvorio.gamety;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvorio.thirdparty.ScreenAdaptation;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;

public class BaseGameActivity extends AppCompatActivity
{
	/**
	 * Set to true once a player has been created in onCreate; nothing in this class sets it back
	 * to false.
	 */
	private static boolean mIsInitUnityPlayer = false;

	static public boolean IsInitUnityPlayer() {
		return mIsInitUnityPlayer;
	}

	/**
	 * Most recent activity whose onCreate passed the duplicate-launch check; it is set before the
	 * privacy and permission checks, so it is set even when those finish the activity.
	 */
	protected static BaseGameActivity mBaseGameActivity = null;

	public static BaseGameActivity getBaseGameActivity()
	{
		return mBaseGameActivity;
	}

	/**
	 * These static getters only delegate to the PluginManager singleton.
	 */
	public static SDKBase getSDK()
	{
		return PluginManager.getInstance().getSDK();
	}

	public static NativePlatform getNativePlatform()
	{
		return PluginManager.getInstance().getNativePlatform();
	}
	
	public static CommonSDK getCommonSDK()
	{
		return PluginManager.getInstance().getCommonSDK();
	}

	public static ShareBase getMobShareSDK()
	{
		return PluginManager.getInstance().getMobShareSDK();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * work posted here runs on that thread.
	 */
	protected Handler mHandler = new Handler();
	
	protected UnityPlayer mUnityPlayer;
	protected ImageView mCoverSplashView;
	protected ImageView mLogoSplashView;
	protected Handler mLaunchHandler;
	protected ProgressBar mProgressBar;
	protected TextView mErrorTextView;
	protected TextView mDetailErrorTextView;
	/**
	 * Detail error texts kept for the hidden panel; showErrorAndDetail caps the list at 10 by
	 * dropping the oldest entry.
	 */
	protected ArrayList<String> mErrors = new ArrayList<>();
	/**
	 * Taps on the error line; the detail panel only reacts once this reaches 20.
	 */
	protected int mErrorClickCount = 0;
		
	private Bundle mSavedInstanceState;
	/**
	 * Subclass hook: it receives the "unity" extra, which is null when absent, and its result
	 * replaces that extra before the player is created.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	/**
	 * Posts the removal through mHandler, so the views are removed on the handler's thread instead
	 * of the caller's.
	 */
	public void hideCoverSplash()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				closeCoverSplash();
			}
		});
	}

	public boolean onGameExitPressed()
	{
		return PluginManager.getInstance().onGameExitPressed();
	}

	public void onGameExited()
	{
		PluginManager.getInstance().onGameExited();
	}
		
	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		// Called after super so the base context is attached before PluginManager sees it.
		PluginManager.getInstance().attachBaseContext(base);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// Must come before any content is set, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		ScreenAdaptation.trySetFullScreen(this);

		// Kept for PluginManager.onCreate, which may run after the update step has finished.
		mSavedInstanceState = savedInstanceState;
		String commandLine = getIntent().getStringExtra("unity");
		commandLine = updateUnityCommandLineArguments(commandLine);
		getIntent().putExtra("unity", commandLine);

		// A launcher MAIN intent reaching an activity that is not the task root means the task is
		// already running; finishing returns the user to it instead of starting a second game.
		if (!isTaskRoot())
		{
			final Intent intent = getIntent();
			if (intent != null)
			{
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action))
				{
					finish();
					return;
				}
			}
		}
		isNeedHandlePause = false;

		mBaseGameActivity = this;

		// Both this check and checkPermissions start another activity when they return true; this
		// activity then finishes and that activity takes over.
		if(this.isShowForcePrivacy(this)){
			finish();
			return;
		}

		Log.e("SDK", "BaseGameActivity onCreate");

		if (checkPermissions())
		{
			finish();
			return;
		}
		
		Log.e("SDK", "BaseGameActivity onCreate0");
				
		// The cover goes in first, so progress and error overlays added later by the launch
		// handler are drawn above it.
		showCoverSplash();
		
		mLaunchHandler = createLaunchHandler();
			
		// Only a true result creates the player at this point; on false the player is not created
		// in this method.
		if(AppSoDllUpdate.getInstance().run(this, mLaunchHandler))
		{
			// DefinedUnityPlayer 是 UnityPlayer 类的扩展
			mUnityPlayer = new DefinedUnityPlayer(this);
			// setContentView replaces the whole content area, which drops the splash views added
			// earlier; that is why showCoverSplash runs again below and re-adds the same, still
			// referenced views on top of the player.
			setContentView(mUnityPlayer);
			mUnityPlayer.requestFocus();
			
			mIsInitUnityPlayer = true;

			showCoverSplash();

			PluginManager.getInstance().onCreate(this, mSavedInstanceState);
					
			// Progress and error overlays left over from the update step are removed once the
			// player exists.
			closeProgressBar();
			closeError();
		}
	}
				
	/**
	 * Overridable; message what 1 carries progress as arg1 out of arg2, and what 2 carries "Error"
	 * and "DetailError" strings in its data bundle.
	 */
	protected Handler createLaunchHandler()
	{
		return new Handler() {
    		@Override
    		public void handleMessage(final Message msg) {
    			switch (msg.what) 
    			{
                case 1:
                	// runOnUiThread keeps the view work on the main thread whatever looper
                	// delivers the message.
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run()
                		{
                    		// Example: arg1 30 and arg2 120 give 30/120*100 = 25 percent; a zero
                    		// in either field shows 0, which also avoids dividing by zero.
                    		if(msg.arg1 != 0 && msg.arg2 != 0)
                        		//百分比
                    			showProgress((int)((float)msg.arg1/(float)msg.arg2 * 100));
                    		else
                    			showProgress(0);
                		}
                	});	
                    break;
                case 2:
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run()
                		{
                			// The sender must put a non-null "DetailError", because
                			// showErrorAndDetail calls length() on it.
                			Bundle bundle = msg.getData();
                			String szError = bundle.getString("Error");
                			String szDetailError = bundle.getString("DetailError");
                        	showErrorAndDetail(szError, szDetailError);
                		}
                	});	
                    break;
    			}
    		}           
		};
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.e("SDK", "BaseGameActivity onNewIntent");

		// Replace the launch intent so later lookups see the newest one.
	    setIntent(intent);
			    
		PluginManager.getInstance().onNewIntent(intent);
	}

	@Override protected void onDestroy ()
	{
		Log.e("SDK", "BaseGameActivity onDestroy");

		if (mUnityPlayer != null)
		{
			// Nulling the field stops a second quit, since onPause may already have quit the
			// player when the activity was finishing.
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		super.onDestroy();
		
		PluginManager.getInstance().onDestroy();
	}

	// Pause Unity
	@Override 
	protected void onPause()
	{
		Log.e("SDK", "BaseGameActivity onPause");

		super.onPause();

		if(mUnityPlayer != null)
			mUnityPlayer.pause();
		
		PluginManager.getInstance().onPause();

		// When finishing, the player is quit here, so onDestroy finds the field null and skips its
		// own quit.
		if(isFinishing())
		{
			if(mUnityPlayer != null)
			{
				mUnityPlayer.quit();
				mUnityPlayer = null;
			}
		}
	}
	
	@Override 
	protected void onResume()
	{
		Log.e("SDK", "BaseGameActivity onResume");

		super.onResume();
		if(mUnityPlayer != null)	
			mUnityPlayer.resume();
		
		PluginManager.getInstance().onResume();
	}

	@Override 
	public void onBackPressed()
	{
		Log.e("SDK", "BaseGameActivity onBackPressed");

		// Plugins are told after the framework has handled the back press.
		super.onBackPressed(); 
		
		PluginManager.getInstance().onBackPressed();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("SDK", "BaseGameActivity onRestoreInstanceState");

		super.onRestoreInstanceState(savedInstanceState);
		
		PluginManager.getInstance().onRestoreInstanceState(savedInstanceState);
	}
	
	@Override public void onLowMemory(){
		Log.e("SDK", "BaseGameActivity onLowMemory");

		super.onLowMemory();

		if(mUnityPlayer != null)
			mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		Log.e("SDK", "BaseGameActivity onTrimMemory");

		super.onTrimMemory(level);
		
		// Only the critical running level reaches the player; every other level goes to super
		// alone.
		if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
		{
			if(mUnityPlayer != null)
				mUnityPlayer.lowMemory();
		}
	}

	@Override 
	public void onConfigurationChanged(Configuration	newConfig)
	{
		Log.e("SDK", "BaseGameActivity onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
		
		Utils.log("onConfigurationChanged screenHeightDp: " + newConfig.screenHeightDp);
		Utils.log("onConfigurationChanged screenWidthDp: " + newConfig.screenWidthDp);
		Utils.log("onConfigurationChanged orientation: " + newConfig.orientation);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Current display size in pixels, used only for logging.
		Utils.log("onConfigurationChanged width: " + wm.getDefaultDisplay().getWidth() + " height: " + wm.getDefaultDisplay().getHeight());

		if(mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
			
		PluginManager.getInstance().onConfigurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override 
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.e("SDK", "BaseGameActivity onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);
		
		if(mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
		
		PluginManager.getInstance().onWindowFocusChanged(hasFocus);
	}
		
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Utils.log("dispatchKeyEvent " + event.getKeyCode());

		// Allow Unity to inject key events.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
		{
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Pass any events not handled by (unfocused) views straight to UnityPlayer
		if (mUnityPlayer != null)
		{
			return mUnityPlayer.injectEvent(event);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Pass any events not handled by (unfocused) views straight to UnityPlayer
		if(mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Pass any events not handled by (unfocused) views straight to UnityPlayer
		if(mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Pass any events not handled by (unfocused) views straight to UnityPlayer
		if(mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		return false;
	}

	/**
	 * Set by onStart when it forced the player to resume, and cleared by the next onStop; onCreate
	 * also clears it.
	 */
	boolean isNeedHandlePause = false;
	@Override public void onStop() {
		Log.e("SDK", "BaseGameActivity onStop");

		// Undoes the resume and focus that onStart forced, so the player does not keep running
		// while stopped.
		if (isNeedHandlePause) {
			isNeedHandlePause = false;
			if (mUnityPlayer != null) {
				mUnityPlayer.pause();
				mUnityPlayer.windowFocusChanged(false);
			}
		}

		super.onStop();

		PluginManager.getInstance().onStop();
	}

	@Override public void onStart()
	{
		Log.e("SDK", "BaseGameActivity onStart");

		super.onStart();

		PluginManager.getInstance().onStart();

		// When Utils.isForground reports this activity class as not in the foreground, the player
		// is resumed and focused at once, and the flag records that onStop must reverse this.
		if(!Utils.isForground(this, getClass().getName())){
			if (mUnityPlayer != null) {
				mUnityPlayer.resume();
				mUnityPlayer.windowFocusChanged(true);
				isNeedHandlePause = true;
			}
		}

	}

	@Override public void onRestart()
	{
		Log.e("SDK", "BaseGameActivity onRestart");

		super.onRestart();

		PluginManager.getInstance().onRestart();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("SDK", "BaseGameActivity onActivityResult");

		super.onActivityResult(requestCode, resultCode, data);

		// Permissions are checked again after any result; if they are still needed, the request
		// activity is relaunched, this one finishes, and plugins never see the result.
		if (checkPermissions())
		{
			finish();
			return;
		}
		PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		Log.e("SDK", "BaseGameActivity onSaveInstanceState");

		super.onSaveInstanceState(state);

		PluginManager.getInstance().onSaveInstanceState(state);
	}

	@Override
	public void onAttachedToWindow()
	{
		Log.e("SDK", "BaseGameActivity onAttachedToWindow");

		super.onAttachedToWindow();
		
		PluginManager.getInstance().onAttachedToWindow();
	}

	@Override
	public void finish()
	{
		Log.e("SDK", "BaseGameActivity finish");

		super.finish();

		// Plugins are notified after the framework has marked the activity finishing.
		PluginManager.getInstance().finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.e("SDK", "BaseGameActivity onRequestPermissionsResult");

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PluginManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Returns true only after it has started the request activity, and callers finish on true.
	 */
	boolean checkPermissions()
	{
		if(Utils.getAppIsNeedRequestPermissions(this)){
			startPermissionsRequestActivity();
			return true;
		}

		return false;
	}

	void startPermissionsRequestActivity()
	{
		Log.e("SDK", "BaseGameActivity startPermissionsRequestActivity");

		Intent intent = new Intent(this, PermissionsRequestActivity.class);
		startActivity(intent);
	}

	/**
	 * The SDK decides using the given activity, but the privacy activity is always started from
	 * this one.
	 */
	boolean isShowForcePrivacy(Activity activity)
	{
		if(getSDK().isShowForcePrivacy(activity)){

			Log.e("SDK", "BaseGameActivity ShowForcePrivacyActivity");

			Intent intent = new Intent(this, ShowForcePrivacyActivity.class);
			startActivity(intent);
			return true;
		}

		return false;
	}
	
	void showCoverSplash()
	{
		Log.e("SDK", "BaseGameActivity showCoverSplash");

		// Closed in finally, whether decoding succeeded or threw.
		InputStream is = null;
		try
		{
		    // Views are built once and reused, which lets the second call in onCreate re-add the
		    // same cover after setContentView cleared the content.
		    if(mCoverSplashView == null){
			    mCoverSplashView = new ImageView(this);			    	
		    	mCoverSplashView.setBackgroundColor(Color.parseColor("#ffffff"));
		    	mCoverSplashView.setScaleType(ImageView.ScaleType.CENTER);
		    	
		    	// Twice the screen size, for example 2160 by 3840 on a 1080 by 1920 screen, so the
		    	// white cover fills the screen from its top-left placement.
		    	int cx = getResources().getDisplayMetrics().widthPixels*2;
				int cy = getResources().getDisplayMetrics().heightPixels*2;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cx, cy);
				mCoverSplashView.setLayoutParams(lp);
		    }
		    // addContentView throws if the view still has a parent; the catch below then swallows
		    // it, and the logo is skipped for that call.
		    addContentView(mCoverSplashView, mCoverSplashView.getLayoutParams());
		    
		    is = getAssets().open("zenvorio_base_splash_icon.png");

		    long enterTicks = System.currentTimeMillis();
			if(is != null)
			{
				if(mLogoSplashView == null){
					Bitmap bitmap = BitmapFactory.decodeStream(is);

					// The icon is scaled by the smaller of width/1334 and height/750; on 2560 by
					// 1440 that is min(1.919, 1.92) = 1.919, so a 200 by 100 icon becomes 383 by
					// 191.
					float ratioW = getResources().getDisplayMetrics().widthPixels*1f/1334;
					float ratioH = getResources().getDisplayMetrics().heightPixels*1f/750;

					float ratio = Math.min(ratioW, ratioH);
					int newWidth = (int)(bitmap.getWidth()*ratio);
					int newHeight = (int)(bitmap.getHeight()*ratio);
					// If decodeStream returns null, the getWidth call throws, the catch logs it,
					// and only the white cover stays.
					Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

					mLogoSplashView = new ImageView(this);
					mLogoSplashView.setImageBitmap(newbitmap);
					mLogoSplashView.setScaleType(ImageView.ScaleType.CENTER);

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(newWidth, newHeight);
					lp.gravity = Gravity.CENTER;
					mLogoSplashView.setLayoutParams(lp);
				}
				
				// Added after the cover, so the centred logo is drawn above it.
				addContentView(mLogoSplashView, mLogoSplashView.getLayoutParams());
				
				long exitTicks = System.currentTimeMillis();

				Log.e("SDK", "BaseGameActivity showCoverSplash logo cost " + (exitTicks - enterTicks));
			}	
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null) is.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Fields are nulled so the next showCoverSplash builds new views.
	 */
	void closeCoverSplash()
	{
		Log.e("SDK", "BaseGameActivity closeCoverSplash");

		try
		{
			if(mCoverSplashView != null)
			{
			    if(mCoverSplashView.getParent() != null)
					((ViewGroup)mCoverSplashView.getParent()).removeView(mCoverSplashView);
			    mCoverSplashView = null;
			}
			if(mLogoSplashView != null)
			{
			    if(mLogoSplashView.getParent() != null)
			    	((ViewGroup)mLogoSplashView.getParent()).removeView(mLogoSplashView);
			    mLogoSplashView = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void showProgress(int progress)
	{
		if(mProgressBar == null)
		{
			// 100 pixels narrower than the screen, for example 980 on a 1080-wide display, and
			// centred 5 percent of the screen height above the bottom.
			int cx = getResources().getDisplayMetrics().widthPixels - 100;
			mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			mProgressBar.setMinimumWidth(cx);
			mProgressBar.setMinimumHeight(40);
			mProgressBar.setScaleY(2F);
			mProgressBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cx, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			lp.bottomMargin = (int)(getResources().getDisplayMetrics().heightPixels*0.05F);
			mProgressBar.setLayoutParams(lp);

			addContentView(mProgressBar, lp);
		}
	    // The value is a percentage and matches the ProgressBar default maximum of 100.
	    mProgressBar.setProgress(progress);
	}
	
	void closeProgressBar()
	{
		try
		{
			if(mProgressBar != null)
			{
			    if(mProgressBar.getParent() != null)
			    	((ViewGroup)mProgressBar.getParent()).removeView(mProgressBar);
			    mProgressBar = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void showErrorAndDetail(final String error, String detailError)
	{
		// Empty details are not stored, but a null detail throws here.
		if(detailError.length() != 0){
			// Removing index 0 before adding keeps at most 10 entries, oldest first.
			if(mErrors.size() >= 10){
				mErrors.remove(0);
			}
			mErrors.add(detailError);
		}

		// The panel starts invisible; only the tap sequence on the error line reveals it.
		if(mDetailErrorTextView == null)
		{
			int cx = getResources().getDisplayMetrics().widthPixels - 100;
			int cy = (int)(getResources().getDisplayMetrics().heightPixels*0.8F);
			mDetailErrorTextView = new TextView(this);
			mDetailErrorTextView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			mDetailErrorTextView.setSingleLine(false);
			mDetailErrorTextView.setMaxLines(100);
			mDetailErrorTextView.setTextSize(11);
			mDetailErrorTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cx, cy);
			lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			// Bottom margins of 15, 10 and 5 percent of the height stack the detail panel, the
			// error line and the progress bar.
			lp.bottomMargin = (int)(getResources().getDisplayMetrics().heightPixels*0.15F);
			mDetailErrorTextView.setLayoutParams(lp);
			mDetailErrorTextView.setVisibility(View.INVISIBLE);
			mDetailErrorTextView.setClickable(false);
			addContentView(mDetailErrorTextView, lp);
		}

		if(mErrorTextView == null)
		{
			int cx = getResources().getDisplayMetrics().widthPixels - 100;
			mErrorTextView = new TextView(this);
			mErrorTextView.setSingleLine(true);
			mErrorTextView.setGravity(Gravity.CENTER);
			mErrorTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps 1 to 19 do nothing; from then on even counts show the panel and odd
					// counts hide it, so tap 20 shows, 21 hides, 22 shows, with the text rebuilt
					// from mErrors each time.
					mErrorClickCount++;
					if(mErrorClickCount < 20)
						return;

					StringBuilder sb = new StringBuilder();
					for(String s : mErrors){
						sb.append(s);
						sb.append("\n");
					}
					mDetailErrorTextView.setText(sb.toString());
					mDetailErrorTextView.setVisibility(mErrorClickCount%2==0 ? View.VISIBLE : View.INVISIBLE);
				}
			});

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cx, 60);
			lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			lp.bottomMargin = (int)(getResources().getDisplayMetrics().heightPixels*0.1F);
			mErrorTextView.setLayoutParams(lp);
			mErrorTextView.setClickable(true);
			addContentView(mErrorTextView, lp);
		}
		// Only the latest short error is shown; it replaces the previous text.
		mErrorTextView.setText(error);
	}
	
	/**
	 * Only the views are removed; mErrors and mErrorClickCount keep their values, so a rebuilt
	 * error line toggles the panel on its very next tap.
	 */
	void closeError()
	{

		try
		{
			if(mErrorTextView != null)
			{
			    if(mErrorTextView.getParent() != null)
			    	((ViewGroup)mErrorTextView.getParent()).removeView(mErrorTextView);
			    mErrorTextView = null;
			}
			if(mDetailErrorTextView != null)
			{
				if(mDetailErrorTextView.getParent() != null)
					((ViewGroup)mDetailErrorTextView.getParent()).removeView(mDetailErrorTextView);
				mDetailErrorTextView = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
