/*
 * Broadcast receiver that runs a stored callback whenever a watched package is installed or
 * removed. addBackListener stores, in static fields, a Converter, a JsFunction, a package name or
 * archive path, and which event to watch. onReceive compares the intent's package data against
 * that and calls convert with the callback. getArchivePackageName and getAppLabel read an archive
 * file through the activity's PackageManager.
 */
package com.calvolia.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.b.a.b.JsFunction;
import com.calvolia.callback.Converter;
import com.calvolia.mscapp.MscAppController;

public class PackageReceiver extends BroadcastReceiver
{
    /**
     * true watches PACKAGE_ADDED, with packageName holding an archive path; false watches
     * PACKAGE_REMOVED, with packageName holding the package name itself.
     */
    static boolean isInstall = false;
    static String packageName;
    static JsFunction callback;
    static Converter listener = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (isInstall && intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
            String packName = intent.getDataString();
            // The intent data is "package:<name>"; packageName is the path of the archive installed.
            if(listener != null && packName.equals("package:" + getArchivePackageName(packageName))){	//当应用安装成功时调用
                listener.convert(callback);
            }
        }
        if (!isInstall && intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
        {
            // For removal, packageName is compared directly, so intent data package:com.x.y
            // matches packageName com.x.y.
            String packName = intent.getDataString();
            if(listener != null && packName.equals("package:" + packageName)){
                listener.convert(callback);
            }
        }
    }
    
    public static void addBackListener(Converter cListener, JsFunction aCallback, String appName,boolean isInstall_tmp)
    {
        // Overwrites any earlier registration, so only the latest watch is active, shared by every
        // receiver instance.
        callback = aCallback;
        listener = cListener;
        packageName = appName;
        isInstall = isInstall_tmp;
        Logger2.log("dev", "dev PackageReceiver addBackListener 设置完成" );
    }
    
    /** The package name in the archive at filePath, or null. */
    public static String getArchivePackageName(String filePath)
    {
        PackageInfo packageInfo = MscAppController.getActivity().getPackageManager().getPackageArchiveInfo(filePath, 0);
        return packageInfo == null ? null : packageInfo.packageName;
    }

    //apk 软件名
    public static String getAppLabel(String filePath)
    {  
        // Returns null when the archive cannot be parsed; otherwise the label is read with both
        // source paths of the application info set to filePath.
        Context appActivity = MscAppController.getActivity();
        PackageManager packageManager = appActivity.getPackageManager();  
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);  

        if(packageInfo == null)
            return null;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;  
        applicationInfo.sourceDir = filePath;
        applicationInfo.publicSourceDir = filePath;

        return packageManager.getApplicationLabel(applicationInfo).toString();  

    }
    

}
