/*
 * Robolectric tests of ApkUpdater as driven through AppActivity. Every test starts from a new
 * instance, so each one builds the activity, calls update once and keeps the first download
 * request. The tests check that request's destination, that a completion broadcast opens the
 * installer, and that progress reaches script code through the logged bridge calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest
{
    /**
     * setupActivity runs onCreate, so Cocos2dxHelper holds the activity before m_path calls
     * getDownloadPath.
     */
    private AppActivity m_activity = Robolectric.setupActivity(AppActivity.class);
    private String m_path = AppActivity.getDownloadPath() + "/game.apk";
    private ShadowRequest m_request;

    public ApkUpdaterTest()
    {
        ApkUpdater.getInstance().update("http://localhost/game.apk", "game.apk", "Game", "Update");
        // Index 0 is the first queued request, the one update just made.
        m_request = shadowOf(shadowOf(m_activity.getSystemService(DownloadManager.class)).getRequest(0));
    }

    @Test
    public void updateEnqueuesTheDownload()
    {
        // The download must go to a ".tmp" file beside the final APK path.
        assertEquals(Uri.fromFile(new File(m_path + ".tmp")), m_request.getDestination());
    }

    @Test
    public void completedDownloadOpensTheInstaller() throws Exception
    {
        // The installer is expected to get the path without ".tmp", so the temporary file must
        // exist first.
        new File(m_path + ".tmp").createNewFile();
        // Id 0 matches the first queued request.
        m_activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the queued broadcast so the receiver fires before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(new File(m_path)), shadowOf(m_activity).getNextStartedActivity().getData());
    }

    @Test
    public void runningDownloadReportsItsProgress()
    {
        m_request.setStatus(DownloadManager.STATUS_RUNNING);
        m_request.setTotalSize(200);
        m_request.setBytesSoFar(50);
        ApkUpdater.getInstance().queryProgress();
        // 50 of 200 bytes is 25 percent, which the bridge logs under its tag.
        assertEquals("onQueryDownload(0,25)", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
    }
}
