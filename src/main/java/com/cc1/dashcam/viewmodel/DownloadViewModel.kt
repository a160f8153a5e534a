/*
 * Downloads an update APK and hands it to one of several installers. downloadApk() asks
 * ProjectRepository for the file, either from the given url or by versionName. The response body
 * is written to the file field on an AsyncTask background thread. onPostExecute then reads the
 * package name inside the APK to pick the install route. A failed write re-arms the APK alarm
 * instead. The constructor's type argument only affects install(), where it selects between the
 * system installer screen and a silent-install broadcast.
 */
package com.cc1.dashcam.viewmodel

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.AsyncTask
import androidx.core.content.FileProvider
import com.cc1.dashcam.InstallReceiver
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.ProjectRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.activity.UpdateActivity
import com.cc1.dashcam.views.activity.UploadActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

class DownloadViewModel(private val context: Context, private val type: String, private val versionName: String, private val url: String?) {
    /**
     * Example: versionName "2.1" gives CC1Dashcam_v2.1.apk in the app-specific external files
     * directory. The writer and every installer path use this one path.
     */
    private var file: File? = File(context.getExternalFilesDir(null), "${APK_NAME}_v$versionName.apk")

    /**
     * When isDownloadUrl is true, url must be non-null, or the !! throws before any request is
     * made.
     */
    fun downloadApk(isDownloadUrl: Boolean) {
        if (isDownloadUrl) {
            ProjectRepository().downloadApkWithUrl(url!!, downloadData)
        } else {
            ProjectRepository().downloadApk(versionName, downloadData)
        }
    }

    /**
     * Property initializers run at construction, so this callback already exists by the time
     * downloadApk() can be called.
     */
    private val downloadData = object : OnCallExecuted<ResponseBody> {
        override fun onResponse(response: ResponseBody) {
            // The stream is read inside the AsyncTask so the disk write runs off the calling
            // thread, and the result comes back on the main thread.
            Async(response).execute()
        }

        // Neither error callback sets the retry alarm; only a failed disk write in onPostExecute
        // does that.
        override fun onError(error: String) {
            super.onError(error)
        }

        override fun onAuthError(error: String) {
            super.onAuthError(error)
        }
    }


    private fun downloadThroughManualProcess() {
        // Stores the version under VERSION_NAME, the same key onPostExecute deletes after a good
        // download. FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
        SharedPrefsHelper.getInstance(context)!!.save("VERSION_NAME", versionName)
        context.startActivity(Intent(context, UpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Log.e(TAG, "there is some error while downloading apk")
    }

    inner class Async(private val responseBody: ResponseBody) : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            Log.d(TAG, "downloading apk...", 5)
            return writeResponseBodyToDisk(responseBody)
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // The value comes from doInBackground's non-null Boolean, so the !! cannot fail here.
            if (result!!) {
                SharedPrefsHelper.getInstance(context)!!.delete("VERSION_NAME")
                Log.d(TAG, "apk downloaded successfully", 5)

                // Defaults to this app's own package. If the archive cannot be parsed or the file
                // is missing, routing therefore falls through to install().
                var packageName = context.packageName
                try {
                    if (file != null && file!!.exists()) {
                        val pm = context.packageManager
                        val packageInfo: PackageInfo? = pm.getPackageArchiveInfo(file!!.absolutePath, 0)
                        packageName = packageInfo?.packageName ?: context.packageName
                        Log.d(TAG, "apk packageName: $packageName", 5)
                    } else {
                        Log.e(TAG, "APK file not found or does not exist at path: ${file?.absolutePath}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Routing example: when isNewT10() is false, an APK whose package equals this
                // app's package goes to install(), and any other package goes to installDVR().
                if (HardwareDetector.isNewT10()) {
                    installApkViaIntent(file!!.absolutePath, packageName, UploadActivity::class.java.name)
                } else if (packageName == context.packageName) {
                    install(context.packageName, file!!.absolutePath)
                } else {
                    installDVR(packageName, file!!.absolutePath)
                }
            } else {
                // Only a failed write reaches here. The download is left to run again through the
                // alarm.
                AlarmUtils.setApkAlarm(context)

            }
        }
    }

    /**
     * Write response body which contain apk file so that we can read it
     */
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            try {
                val buffer = ByteArray(4096)
                // contentLength() can be -1 when the size is unknown. It is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file!!)

                while (true) {
                    // Reads in 4096-byte chunks until read() returns -1 at end of stream, and
                    // writes exactly the number of bytes each call returned.
                    val read = inputStream!!.read(buffer)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize, 1)
                }
                outputStream.flush()
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            } finally {
                if (inputStream != null) {
                    inputStream.close()
                }
                if (outputStream != null) {
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "error while downloading apk: ${e.message}")
            return false
        }
    }

    /**
     * Install the apk, either through the system package installer (manual update) or through a silent install broadcast.
     */
    private fun install(installPackageName: String, apkFilePath: String) {
        // Any type other than "MANUAL" takes the silent-broadcast branch.
        if (type == "MANUAL") {
            Log.d(TAG, "installing apk manually", 5)
            val apkFile = File(apkFilePath)
            Log.d(TAG, "File Path: ${apkFile.absolutePath} exists: ${apkFile.exists()}", 5)
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            val apkUri: Uri = FileProvider.getUriForFile(context, "com.cc1.dashcam.provider", apkFile)
            context.grantUriPermission(context.packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This flag gives read access on the content URI to whichever activity handles
            // ACTION_VIEW, so it can open the APK.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } else {
            // The flag is saved before the broadcast is sent, so it is stored even if no receiver
            // acts on the broadcast.
            SharedPrefsHelper.getInstance(context)!!.save("SILENT_UPDATE_CHECK", true)
            Log.d(TAG, "Sending silent intent for package name: $installPackageName, and absolute path: $apkFilePath", 5)
            val apkFile = File(apkFilePath)
            Log.d(TAG, "File Path: ${apkFile.absolutePath} exists: ${apkFile.exists()}", 5)

            val i = Intent()
            i.action = "com.bx.package.silentinstaller"
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // An explicit component means only this receiver gets the broadcast. The package_name
            // and file_path extras carry the target.
            i.component = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.SilentInstallReceiver")
            i.putExtra("package_name", installPackageName)
            i.putExtra("file_path", apkFilePath)
            context.sendBroadcast(i)
        }
    }

    /**
     * Install the apk through the silent install broadcast.
     */
    private fun installDVR(installPackageName: String, apkFilePath: String) {
        // Sends the same broadcast as install()'s silent branch, but does not check type and does
        // not set SILENT_UPDATE_CHECK.
        Log.d(TAG, "Sending silent intent for package name: $installPackageName, and absolute path: $apkFilePath", 5)
        val apkFile = File(apkFilePath)
        Log.d(TAG, "File Path: ${apkFile.absolutePath} exists: ${apkFile.exists()}", 5)

        val i = Intent()
        i.action = "com.bx.package.silentinstaller"
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.component = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.SilentInstallReceiver")
        i.putExtra("package_name", installPackageName)
        i.putExtra("file_path", apkFilePath)
        context.sendBroadcast(i)

    }


    fun installApk(context: Context, apkFilePath: String) {
        try {
            val apkFile = File(apkFilePath)
            if (!apkFile.exists()) {
                Log.d("InstallApk", "APK file not found at path: $apkFilePath", 5)
                return
            }

            val packageManager = context.packageManager
            val packageInstaller = packageManager.packageInstaller
            // A PackageInstaller session. The APK bytes are streamed into it, then the session is
            // committed.
            val sessionParams = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            val sessionId = packageInstaller.createSession(sessionParams)
            val session = packageInstaller.openSession(sessionId)

            // A length of -1 tells the session that the total size is not known in advance.
            val sessionStream = session.openWrite("app_install", 0, -1)
            val inputStream = FileInputStream(apkFile)

            val buffer = ByteArray(1024)
            var length = inputStream.read(buffer)
            while (length != -1) {
                sessionStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            // fsync forces the written bytes to storage before the stream is closed and the
            // session committed.
            session.fsync(sessionStream)
            inputStream.close()
            sessionStream.close()

            val intent = Intent(context, InstallReceiver::class.java)
            // Using sessionId as the request code gives each session its own PendingIntent, so
            // InstallReceiver gets the status for the matching commit.
            val pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            session.commit(pendingIntent.intentSender)
            session.close()

            Log.d("InstallApk", "Installation initiated for APK at path: $apkFilePath", 5)
        } catch (e: Exception) {
            // Any failure is only logged. Nothing is retried and no session cleanup runs here.
            Log.e("InstallApk", "Error during APK installation ${e.message}")
        }
    }

    fun installApkViaIntent(apkPath: String, packageName: String, className: String) {
        // An implicit broadcast carrying the APK path, the package, and the class name.
        // onPostExecute passes UploadActivity's name as the class name.
        val intent = Intent("android.intent.action.SILENCE_INSTALL")
        intent.putExtra("appPath", apkPath)
        intent.putExtra("packageName", packageName)
        intent.putExtra("className", className)
        context.applicationContext.sendBroadcast(intent)
    }


    companion object {
        /**
         * Prefix of the downloaded file name built in the file field.
         */
        const val APK_NAME = "CC1Dashcam"
        private const val TAG = "DownloadViewModel"
    }
}
