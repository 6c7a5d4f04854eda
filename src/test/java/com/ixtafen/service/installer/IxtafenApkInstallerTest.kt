/*
 * Tests IxtafenApkInstaller against Robolectric's DownloadManager shadow. The test plays each
 * download itself by setting the shadow request's status and writing its destination file, and it
 * reads the installer's reports from a queue that its callback fills. A failed download must
 * report failure and remove its partial file. A successful one must report progress 1 and start an
 * install view of the apk through the installer's FileProvider. Asking again for an apk that is
 * already there must report success at once.
 */
package com.ixtafen.service.installer

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager

@RunWith(RobolectricTestRunner::class)
class IxtafenApkInstallerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val url = "https://example.com/game.apk"

    @Test
    fun missingApk() {
        assertFalse(IxtafenApkInstaller.existsApk(app, url))
        assertFalse(IxtafenApkInstaller.installApk(app, url))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    // One test: FileProvider keeps the first Application's file roots for the whole JVM.
    @Test
    fun downloadProgressAndInstall() {
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val dm = shadowOf(manager)
        manager.enqueue(DownloadManager.Request(Uri.parse("https://example.com/x"))) // the shadow's ids start at 0, Android's at 1
        val calls = LinkedBlockingQueue<Pair<Int, Float>>()
        val callback = object : IxtafenApkInstaller.InstallApkCallback {
            override fun onCallback(status: Int, progress: Float) { calls.add(status to progress) }
        }
        // Drops reports with other statuses until one with this status comes, then returns its
        // progress. Five seconds with no report gives null, and the !! fails the test.
        fun next(status: Int): Float {
            while (true) calls.poll(5, TimeUnit.SECONDS)!!.let { if (it.first == status) return it.second }
        }
        // Tries 100 times, 50 ms apart, about five seconds in all.
        fun started(): Intent {
            repeat(100) { shadowOf(app).nextStartedActivity?.let { return it }; Thread.sleep(50) }
            throw AssertionError("nothing installed")
        }
        // Calls downloadApk only while no new request has appeared, waiting up to 25 × 20 ms = 500
        // ms after each call. It then takes the id of the last row the query yields as the new
        // download.
        fun download(url: String): ShadowDownloadManager.ShadowRequest {
            val count = dm.requestCount
            repeat(10) { // a download that just ended may still be closing: try again
                if (dm.requestCount == count) IxtafenApkInstaller.downloadApk(app, url, callback)
                repeat(25) { if (dm.requestCount == count) Thread.sleep(20) }
            }
            var id = 0L
            manager.query(DownloadManager.Query()).use { while (it.moveToNext()) id = it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
            return shadowOf(dm.getRequest(id))
        }
        IxtafenApkInstaller.destroy() // an update screen closed earlier: the next download still reports to its callback
        // running, then failed: the temp file is removed
        val failing = download("https://example.com/other.apk")
        failing.status = DownloadManager.STATUS_RUNNING
        next(DownloadManager.STATUS_RUNNING) // the shadow's cursor gives sizes only through getLong: no fraction here
        File(failing.destination.path!!).apply { parentFile!!.mkdirs(); writeText("part") }
        failing.status = DownloadManager.STATUS_FAILED
        // The failure is announced by the completion broadcast, which the idled main looper then
        // delivers.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1f, next(DownloadManager.STATUS_FAILED))
        assertFalse(File(failing.destination.path!!).exists())
        // successful: the downloaded file becomes the apk and is installed
        val ok = download(url)
        File(ok.destination.path!!).apply { parentFile!!.mkdirs(); writeText("apk") }
        // No broadcast is sent for this download, yet the success report is still expected.
        ok.status = DownloadManager.STATUS_SUCCESSFUL
        assertEquals(1f, next(DownloadManager.STATUS_SUCCESSFUL))
        val intent = started()
        assertTrue(IxtafenApkInstaller.existsApk(app, url))
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The apk is offered through the installer's FileProvider under the apk path, with read
        // access granted by the flag checked next.
        assertEquals("content://com.ixtafen.login.service.installer.fileprovider/apk/e274dbe71114fc9d5e9170f3375dd3e2.apk", intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // already downloaded: reported at once and installed again
        IxtafenApkInstaller.downloadApk(app, url, callback)
        assertEquals(1f, next(DownloadManager.STATUS_SUCCESSFUL))
        assertEquals(intent.dataString, started().dataString)
    }
}
