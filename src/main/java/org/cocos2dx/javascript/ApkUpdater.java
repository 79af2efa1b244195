/*
 * Downloads an APK through the system DownloadManager and installs it once done, using one shared
 * instance that remembers the latest download's ID and target path. update() sets the path,
 * deletes any old file, cancels the previous download and enqueues a new one writing to a ".tmp"
 * file beside the target. queryProgress() reports the running download's percentage, and
 * installApk() renames the temporary file to the target and passes it to AppActivity. update()
 * must run first, or the other two have no ID or path to use.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ApkUpdater
{    

    
    private String m_remoteUrl = null;
    private String m_localPath = null;
    /**
     * Stays 0 until the first enqueue; queryProgress filters by it and update cancels it.
     */
    private long m_downloadID = 0;

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static ApkUpdater getInstance()
    {
        if (null == s_instance) {
            s_instance = new ApkUpdater();
        }
        return s_instance;
    }
    
    /**
     * An id of -1 skips the check; any other id must equal the current download, so events for
     * older downloads are ignored.
     */
    public void installApk(long id) {

		//检测当前任务状态
		if(id != -1 && id != m_downloadID)
			return;
		
    	// Reports 100 percent before the file checks below.
    	AppActivity.onQueryDownload(0, 100);

        if(m_localPath != null) {
        	
			File tmp = new File(m_localPath + ".tmp");
			File obj = new File(m_localPath);

			// Renaming gives the final name, so a later call finds obj even without the temporary
			// file.
			if(tmp.exists()) 
				tmp.renameTo(obj);

			if(obj.exists()) {
				AppActivity.installApk(m_localPath);
			}
        }
    }
    
    public void queryProgress() {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(m_downloadID);

        DownloadManager downloadManager = (DownloadManager) Cocos2dxHelper.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        
        // Stays -1 when the download is missing or not running, such as pending, paused or
        // finished.
        int progress = -1;
        if( cursor != null && cursor.moveToFirst() ) {
        	
        	if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
        		
        		int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                long totalBytes = cursor.getLong(totalIndex);
                long downloadedBytes = cursor.getLong(downloadedIndex);
                
                // For example, 3000000 of 12000000 bytes gives 300000000 / 12000000 = 25; the 100L
                // keeps the product in long.
                progress = (int) (100L * downloadedBytes / totalBytes);
        	}
        }
		if(cursor != null)
			cursor.close();

        AppActivity.onQueryDownload(0, progress);
    }
    
	public void update(String url, String file, String title,
			String desc) {

		m_remoteUrl = url;
		m_localPath = AppActivity.getDownloadPath() + File.separator + file;

		File obj = new File(m_localPath);
		// Removes an earlier APK so installApk cannot pick up a stale file.
		if(obj.exists())
			obj.delete();
		
		DownloadManager DM = (DownloadManager) Cocos2dxHelper.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        if (m_downloadID > 0) {
            DM.remove(m_downloadID);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		
        request.setTitle(title);
        request.setDescription(desc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          request.setRequiresDeviceIdle(false);
          request.setRequiresCharging(false);
        }
        
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(true);

        // Writing to ".tmp" keeps the final name absent until installApk renames it.
        request.setDestinationUri(Uri.fromFile(new File(m_localPath + ".tmp")));
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }
        
        m_downloadID = DM.enqueue(request);
	}

    private ApkUpdater() {}

    private static ApkUpdater s_instance = null;
}
