/*
 * Builds absolute file paths for update files, proxied APKs and downloaded APKs. It creates the
 * target directories on demand and caches each directory in a static field. Empty input returns an
 * empty string instead of a path.
 */
package com.weldevia.android.download.cache;

import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.android.util.StoragePaths;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.FileReader;

import java.io.File;

public class DownloadPaths
{
    private static String proxyDir;
    private static String downloadDir;
    private static String updateDir;

    public static String getUpdateFilePath(String url){
        if(TextUtils.isEmpty(url)) return "";

        // file name is the last path segment, or the text after its last '='
        String filename = url.substring(url.lastIndexOf("/") + 1).trim();
        // Example: "dl/get?id=app.apk" gives the segment "get?id=app.apk", and the last '=' leaves
        // "app.apk"; a segment with no '=' is used whole.
        final int indexOf = filename.lastIndexOf("=");
        if(indexOf >= 0)
        {
            filename = filename.substring(indexOf + 1);
        }
        File root =  AppContext.getContext().getExternalFilesDir(null);
        // The cached directory is rebuilt when it no longer exists, so it is re-created after
        // being removed.
        if(updateDir == null || !new File(updateDir).exists()){
            updateDir = new File(root,"update").getAbsolutePath();
            FileReader.makeDirs(updateDir);
        }
        return new File(updateDir,filename).getAbsolutePath();
    }


    public static String getProxyFilePath(String url)
    {
        if(TextUtils.isEmpty(url)) return "";

        if(proxyDir == null || !new File(proxyDir).exists())
        {
            proxyDir = getApkProxyDir();
        }
        // The url is used unchanged as the child name, so any '/' in it makes the path point into
        // subdirectories under apk_proxy.
        return new File(proxyDir, url).getAbsolutePath();
    }

    public static String getApkProxyDir()
    {
        File RootDir = WeldeViaApplication.getInstance().getFilesDir();
        String ProxyDir = new File(RootDir,"apk_proxy").getAbsolutePath();
        File proxyFile = new File(ProxyDir);
        // A plain file that occupies the directory name is removed first, because otherwise
        // makeDirs could not create the directory there.
        if(proxyFile.isFile()) FileReader.deleteFile(proxyFile);

        FileReader.makeDirs(ProxyDir);
        return ProxyDir;
    }

    private static String getDownloadDir()
    {
        String DownloadDir;
        // Shared storage is chosen whenever it reports any free space; otherwise APKs go to
        // apk_downloaded in app-private storage.
        if(StorageUtils.getAvailableSpace(StoragePaths.storageRoot) > 0)
        {
            DownloadDir = StoragePaths.apkDownloadDir;
        }
        else
        {
            File RootDir = WeldeViaApplication.getInstance().getFilesDir();
            DownloadDir =  new File(RootDir,"apk_downloaded").getAbsolutePath();
        }
        File downFile = new File(DownloadDir);
        if(downFile.isFile()) FileReader.deleteFile(downFile);
        FileReader.makeDirs(DownloadDir);
        return DownloadDir;
    }

    public static String getApkPath(String packageName){
         if(TextUtils.isEmpty(packageName)) return "";

        // Unlike getDownloadFilePath, this computes the cached directory only when it is null and
        // does not recheck that it exists.
        if(downloadDir == null){
            downloadDir = getDownloadDir();
        }
        String apkPath = new File(downloadDir,packageName + ".apk").getAbsolutePath();
        return apkPath;
    }

    public static String getDownloadFilePath(String downUrl){
        if(TextUtils.isEmpty(downUrl)) return "";

        // file name is the last path segment, or the text after its last '='
        String filename = downUrl.substring(downUrl.lastIndexOf("/") + 1).trim();
        final int indexOf = filename.lastIndexOf("=");
        if(indexOf >= 0)
        {
            filename = filename.substring(indexOf + 1);
        }
        if(downloadDir == null || !new File(downloadDir).exists()){
            downloadDir = getDownloadDir();
        }
        return new File(downloadDir,filename).getAbsolutePath();
    }
}
