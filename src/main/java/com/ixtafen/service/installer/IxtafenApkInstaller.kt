/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads "apk"
 * folder, then hands it to the package installer. The file name comes from the URL's MD5. While
 * downloading it has a "_temp" suffix, and resolveApkFile renames it to the final name that
 * existsApk looks for. A one-thread scheduled executor polls the download once a second and
 * reports status and progress to the callback until downloadComplete stops it. The object keeps
 * shared state across calls: downloadId, dm, the flags, the executor and a single receiver. After
 * destroy stops polling, only the completion broadcast can finish the download.
 */
package com.ixtafen.service.installer

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.LogUtil
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object IxtafenApkInstaller {

    /**
     * Id returned by enqueue. Zero means there is nothing to poll, and it is reset to zero when
     * the query finds no row.
     */
    private var downloadId: Long = 0
    /**
     * Blocks a second downloadApk call. It is cleared by downloadComplete, by destroy, or straight
     * away when a finished APK already exists.
     */
    private var isDownloading = false
    /**
     * Set only by destroy. The receiver acts only when this is true, because by then the poller no
     * longer runs.
     */
    private var isDestroy = false
    /**
     * One Query object is reused, and its id filter is set again before each query.
     */
    private val downloadQuery = DownloadManager.Query()
    /**
     * Assigned just before downloadId becomes nonzero, and checkDownloadProgress reads it only
     * when downloadId is above zero.
     */
    private lateinit var dm: DownloadManager
    private var scheduledExecutorService: ScheduledExecutorService? = null
    /**
     * The same instance is registered in downloadApk and unregistered in downloadComplete, so both
     * calls refer to the same receiver.
     */
    private var receiver = DownloadBroadcastReceiver()
    /**
     * Kept so the receiver can poll without the caller's arguments.
     */
    private var downloadUrl = ""

    @JvmStatic
    fun downloadApk(context: Context, url: String, callback: InstallApkCallback) {
        // Returns silently while a download is active, and the callback is never called.
        if (isDownloading) return
        isDownloading = true
        isDestroy = false
        downloadUrl = url
        Thread {
            if (!existsApk(context, url)) {
                val urlMd5 = FileDownloader.getUrlMd5(url)
                val uri = Uri.parse(url)
                val request = DownloadManager.Request(uri)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The "_temp" name keeps existsApk from treating a partial download as finished.
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "apk/${urlMd5}_temp.apk")
                request.setTitle(getAppName(context) + "升级包")
                request.setMimeType("application/vnd.android.package-archive")
                dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadId = dm.enqueue(request)
                // A new executor is made for each download: first run at once, then one second
                // after each run ends.
                scheduledExecutorService = Executors.newScheduledThreadPool(1)
                scheduledExecutorService?.scheduleWithFixedDelay(Runnable {
                    checkDownloadProgress(context, url, callback)
                }, 0, 1, TimeUnit.SECONDS)

                // Unregistered in downloadComplete once the download succeeds or fails.
                context.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

            } else {
                // Cached case: success is reported with progress 1f and the installer starts
                // without any download.
                isDownloading = false
                callback.onCallback(DownloadManager.STATUS_SUCCESSFUL, 1f)
                installApk(context, url)
            }
        }.start()
    }

    @JvmStatic
    fun installApk(context: Context, url: String, tempPath: String? = null): Boolean {
        // resolveApkFile may first move the downloaded file to its final name.
        val apkFile = resolveApkFile(context, url, tempPath)
        if (apkFile.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".service.installer.fileprovider", apkFile), "application/vnd.android.package-archive")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    context.startActivity(intent)
                } else {
                    val uri = Uri.fromFile(apkFile)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
                // True only means the installer screen was launched, not that installation
                // finished.
                return true
            } catch (ex: Exception) {
                IxtafenLog.e("安装失败", ex)
            }
        }
        return false
    }

    @JvmStatic
    fun existsApk(context: Context, url: String): Boolean {
        val urlMd5 = FileDownloader.getUrlMd5(url)
        // This checks only the final name, which exists only after resolveApkFile has renamed the
        // download.
        return File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk/$urlMd5.apk").exists()
    }

    @JvmStatic
    fun destroy() {
        // The receiver stays registered, so a later completion broadcast can still be handled.
        scheduledExecutorService?.shutdown()
        scheduledExecutorService = null
        isDestroy = true
        isDownloading = false
    }

    private fun getAppName(context: Context): String {
        try {
            // Any exception, including a label that is not a String, leaves an empty app name in
            // the notification title.
            return context.packageManager.getApplicationLabel(context.applicationInfo) as String
        } catch (e: Exception) {}
        return ""
    }

    private fun checkDownloadProgress(context: Context, url: String, callback: InstallApkCallback?) {
        // Does nothing unless a download was enqueued.
        if (downloadId > 0) {
            downloadQuery.setFilterById(downloadId)
            val cursor = dm.query(downloadQuery)
            if (cursor != null && cursor.moveToFirst()) {
                val columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val columnTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val columnLocal = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val columnDownloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val status = cursor.getInt(columnStatus)
                LogUtil.i("IxtafenLog", "STATUS=${status}")
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        callback?.onCallback(status, 1f)
                        // downloadComplete runs first so the executor does not repeat this branch
                        // on the next tick.
                        downloadComplete(context)
                        // Above M the path is taken from the local URI; on older versions the
                        // local filename column is used.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            installApk(context, url, Uri.parse(cursor.getString(columnLocal)).path)
                        } else {
                            installApk(context, url, cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)))
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        val urlMd5 = FileDownloader.getUrlMd5(url)
                        val tempFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk/${urlMd5}_temp.apk")
                        // A sibling ".js" file of the temp download is deleted as well.
                        val tempJsFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk/${urlMd5}_temp.apk.js")
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }
                        if (tempJsFile.exists()) {
                            tempJsFile.delete()
                        }
                        // After removal, a query for this id returns no row.
                        dm.remove(downloadId)
                        callback?.onCallback(status, 1f)
                        downloadComplete(context)
                    }
                    else -> {
                        // Example: total 4000000 and downloaded 1000000 gives 0.25. While the
                        // total is still unknown (-1), progress is 0f.
                        val total = cursor.getInt(columnTotal)
                        val downloaded = cursor.getInt(columnDownloaded)
                        callback?.onCallback(status, if (total > 0) downloaded.toFloat() / total.toFloat() else 0f)
                    }
                }
            } else {
                // No row for the id counts as a failure, and resetting downloadId makes any later
                // ticks do nothing.
                LogUtil.i("IxtafenLog","Download Failed")
                downloadId = 0
                callback?.onCallback(DownloadManager.STATUS_FAILED, 0f)
                downloadComplete(context)
            }
            cursor.close()
        }
    }

    /**
     * Each step has its own try, so a failing unregister, for example when nothing is registered,
     * still lets isDownloading be cleared.
     */
    private fun downloadComplete(context: Context) {
        try {
            val service = scheduledExecutorService
            if (service != null && !service.isShutdown) {
                service.shutdown()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isDownloading = false
    }

    /**
     * If path exists, it is renamed to "<md5>.apk" unless that file already exists. If path is
     * given but missing, the temp file is renamed instead. If path is null or empty, nothing is
     * renamed. The final file is returned either way.
     */
    private fun resolveApkFile(context: Context, url: String, path: String? = null): File {
        val urlMd5 = FileDownloader.getUrlMd5(url)
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk/$urlMd5.apk")
        if (!path.isNullOrEmpty()) {
            val downloadedFile = File(path)
            if (downloadedFile.exists()) {
                if(!file.exists()) downloadedFile.renameTo(file)
            } else {
                val tempFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk/${urlMd5}_temp.apk")
                if (tempFile.exists() && !file.exists()) {
                    tempFile.renameTo(file)
                }
            }
        }
        return file
    }

    private class DownloadBroadcastReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (downloadUrl.isNotEmpty() && isDestroy) {
                checkDownloadProgress(context, downloadUrl, null)
            }
        }
    }

    /**
     * status is one of the DownloadManager STATUS values, and progress runs from 0 to 1.
     */
    interface InstallApkCallback {

        /**
         * 更新进度
         * @param  status which one of the following:
         * <p/>
         * {@link DownloadManager#STATUS_PENDING}
         * {@link DownloadManager#STATUS_SUCCESSFUL}
         * {@link DownloadManager#STATUS_RUNNING}
         * {@link DownloadManager#STATUS_FAILED}
         * {@link DownloadManager#STATUS_PAUSED}
         */
        fun onCallback(status: Int, progress: Float)
    }
}
