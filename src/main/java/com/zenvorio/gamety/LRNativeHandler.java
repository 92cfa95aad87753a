package com.zenvorio.gamety;

public class LRNativeHandler
{
	private static final LRNativeHandler mInstance = new LRNativeHandler();

	private LRNativeHandler()
	{
	}

	public static LRNativeHandler getInstance() { return mInstance; }

	public void Init()
	{
		Utils.loadLibrary( "lrnative" );
	}

	public native void StartHookDll( int apilevel );
	public native void Hook( String currentPackageName, String unityPlayerName );
}
