package com.zenvorio.gamety;

import android.app.Activity;

import com.zenvorio.thirdparty.xhook.XHook;

import java.io.IOException;

public class AppProcessInnerSoDll
{
	private static AppProcessInnerSoDll	instance	= new AppProcessInnerSoDll();

	private AppProcessInnerSoDll()
	{
	}

	public static AppProcessInnerSoDll getInstance()
	{
		return instance;
	}

	public boolean run(final Activity activity)
	{
		if (isIl2ppPkg(activity))
		{
			processCleanSO(activity);
			processInnerSO(activity);
		}

		return true;
	}

	void processCleanSO(Activity activity)
	{
		int prefVersionCode = Utils.getPrefInt(activity, "PrefKeyVersionCode", 0);
		int curVersionCode = Utils.getVersionCode(activity);
		Utils.log("AppProcessInnerSoDll processCleanSO prefVersionCode " + prefVersionCode + " curVersionCode " + curVersionCode);
		if (prefVersionCode != curVersionCode)
		{
			String innerBinDirPath = getInnerBinDir(activity);
			Utils.deleteDir(innerBinDirPath);
			Utils.setPrefInt(activity, "PrefKeyVersionCode", curVersionCode);
			Utils.log("AppProcessInnerSoDll processCleanSO clean inner dir because versioncode change");
		}
	}

	void processInnerSO(Activity activity)
	{
		Utils.log("AppProcessInnerSoDll processInnerSO");
		int cpuArch = Utils.getCPUArch();
		String soDirName = Utils.getCPUArchSODirName(cpuArch);
		// 判断 Bin 文件夹是否存在
		String innerBinDirPath = getInnerBinDir(activity);
		String innerSoPath = innerBinDirPath + "jniLibs/" + soDirName + "/libil2cpp.so";
		String innerMetaDatPath = innerBinDirPath + "Data/Managed/Metadata/global-metadata.dat";

		Utils.log("AppProcessInnerSoDll processInnerSO innerBinDir " + innerBinDirPath + " " + Utils.isFileExists(innerBinDirPath));
		Utils.log("AppProcessInnerSoDll processInnerSO innerSoPath " + innerSoPath + " " + Utils.isFileExists(innerSoPath));
		Utils.log("AppProcessInnerSoDll processInnerSO innerMetaDatPath " + innerMetaDatPath + " " + Utils.isFileExists(innerMetaDatPath));

		if (Utils.isFileExists(innerSoPath) && Utils.isFileExists(innerMetaDatPath))
		{
			Utils.log("AppProcessInnerSoDll processInnerSO start hook");
			XHook.getInstance().init(activity);
			Utils.loadLibrary("main");
			Utils.loadLibrary("unity");
			LRNativeHandler.getInstance().Init();
			Utils.load(innerSoPath);
			LRNativeHandler.getInstance().Hook(innerSoPath, innerMetaDatPath);
			XHook.getInstance().refresh(false);
		}
	}

	void processDll(Activity activity)
	{
		Utils.log("AppProcessInnerSoDll processDll");
		int useDllBase = 0;
		LRNativeHandler.getInstance().StartHookDll(useDllBase);
	}

	String getInnerBinDir(Activity activity)
	{
		return activity.getFilesDir().getAbsolutePath() + "/Bin/";
	}

	boolean isIl2ppPkg(Activity activity)
	{
		try
		{
			String[] list = activity.getAssets().list("bin/Data/Managed");
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].equals("Assembly-CSharp.dll"))
				{
					return false;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}
}
