/*
 * Hands each finished DownloadManager download to ApkUpdater and offers static helpers that
 * scripts or ApkUpdater can call: the app's download folder, opening the package installer for a
 * file, and passing download progress to script code. onCreate gives the activity to
 * Cocos2dxHelper, and each static helper reaches the activity through it, so they only work after
 * onCreate has run.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an id extra passes -1.
                ApkUpdater.getInstance().installApk(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static String getDownloadPath()
    {
        // The app's own external Downloads folder.
        return Cocos2dxHelper.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public static void installApk(String path)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Cocos2dxHelper.getActivity().startActivity(intent);
    }

    public static void onQueryDownload(int a, int progress)
    {
        // For example, a = 0 and progress = 25 send "onQueryDownload(0,25)".
        Cocos2dxJavascriptJavaBridge.evalString("onQueryDownload(" + a + "," + progress + ")");
    }
}
