/*
 * Uploads one recorded video, described by a FileModel, to S3 as a DataRequest. onExecute passes a
 * Progress listener to upload, which builds a PutObjectRequest keyed
 * environment/masterId/fileName. The request carries user metadata for the account ids, creation
 * time and event fields, plus the closest location when the event is not Requested. Progress marks
 * the file UPLOADED and reports completion on the SDK's COMPLETED event, while an exception sets
 * output false and reports failure. The shared inputStream is closed and reset in finally after
 * every attempt.
 */
package com.cc1.dashcam.model.aws

import android.content.Context

import com.amazonaws.event.ProgressEvent
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.cc1.dashcam.AppFlavour
import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.DateTimeUtils
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.DashCamApp

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * A null input throws at construction because of input!!, and context must be non-null by the time
 * upload runs.
 */
class AWS3UploadDataRequest(
    context: Context?,
    input: FileModel?,
    dataRequestTransactions: DataRequestTransactions?
) : DataRequest<FileModel, Boolean>(input!!, dataRequestTransactions) {

    private var context: Context? = null
    private var inputStream: InputStream? = null

    private val TAG = AWS3UploadDataRequest::class.java.simpleName
    private var total: Long = 0

    init {
        this.context = context
    }

    public override fun onExecute() {
        upload(Progress())
    }

    fun upload(progressListener: ProgressListener?) {
        val awsUtility = AWS3TransferUtils.getInstance(context!!)
        val file = File(input.filePath)
        // A name containing webm, or a resized file, gets its extension replaced: for
        // "clip_01.mp4", lastIndexOf(".") is 7, so substring(0, 8) is "clip_01." and the name
        // becomes "clip_01.webm"; a name without a dot becomes just "webm".
        var fileName: String = input.name!!
        if (fileName.contains("webm")) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "webm"
        } else {
            if (input.isResized() == true) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "webm"
            }
        }

        try {
            // Kept in a field so cancelUploading and reset can reach it after the put, whether the
            // put succeeded or threw.
            inputStream = FileInputStream(file)
            inputStream?.mark(0)

            val objectMetadata = ObjectMetadata()
            // Giving the length from the file lets the SDK stream the body without first buffering
            // it to learn its size.
            objectMetadata.contentLength = file.length()

            objectMetadata.addUserMetadata("DashCamMasterId", SharedPrefsHelper.getInstance(context!!)!!.get(
                "MASTER_ID", ""))

            val utcCreatedTime = DateTimeUtils.getDateTime(input.name!!)
            Log.d(TAG, "upload utcCreatedTime: "+utcCreatedTime, 1)
            objectMetadata.addUserMetadata("CreatedDateUtc", utcCreatedTime)

            objectMetadata.addUserMetadata("CompanyId", SharedPrefsHelper.getInstance(context!!)!!.get(
                "COMPANY_ID", ""))
            objectMetadata.addUserMetadata("BranchId", SharedPrefsHelper.getInstance(context!!)!!.get(
                "BRANCH_ID", ""))

            objectMetadata.addUserMetadata("uploadType", input.eventType)

            // For events other than Requested, an empty in-memory location list is reloaded from
            // the VIDEO_LOCATION_LIST preference before looking up the point closest to this video
            // by its name; if none is found, no latitude or longitude keys are added.
            if (!input.eventType.equals("Requested")) {
                if (DashCamApp.locationsList == null ||
                    DashCamApp.locationsList!!.isEmpty()) {
                    val videoLocationList = SharedPrefsHelper.getInstance(context!!)!!.get("VIDEO_LOCATION_LIST") as String?
                    Log.d(TAG, "VIDEO_LOCATION_LIST: $videoLocationList", 5)
                    DashCamApp.locationsList = SharedPrefsHelper
                        .getInstance(context!!)!!.getLimitDeque(videoLocationList, LocationTmePojo::class.java)
                }

                val locationTmePojo: LocationTmePojo? = DateTimeUtils.findLocationClosetToVideo(input.name!!)
                Log.d(TAG, "findLocationClosetToVideo " +
                        "locationTmePojo: ${locationTmePojo.toString()}", 5)
                if (locationTmePojo != null) {
                    objectMetadata.addUserMetadata("latitudes", locationTmePojo.latitude.toString())
                    objectMetadata.addUserMetadata("longitudes", locationTmePojo.longitude.toString())
                }
            }

            Log.d(TAG, "uploadType: ${input.eventType}", 5)
            objectMetadata.addUserMetadata("uploadType", input.eventType)
            objectMetadata.addUserMetadata("timeZone", input.atTimeZone)
            objectMetadata.addUserMetadata("eventTime", input.time)
            objectMetadata.addUserMetadata("speed", input.currentSpeed)
            objectMetadata.addUserMetadata("previousSpeed", input.previousSpeed)
            objectMetadata.addUserMetadata("accelerometerVelocity", input.velocity)

            // With environment "prod", master id "m1" and name "clip_01.webm", the key is
            // "prod/m1/clip_01.webm".
            var bucketUrl: String = AppFlavour.environment

            bucketUrl += "/" + SharedPrefsHelper.getInstance(context!!)!!
                .get("MASTER_ID", "")
            bucketUrl += "/$fileName"

            Log.d(TAG, "uploadType: ${input.eventType} BuildConfig.BUCKET: ${awsUtility?.bucket} bucketUrl: $bucketUrl", 5)

            val putObjectRequest = PutObjectRequest(
                awsUtility?.bucket, bucketUrl, inputStream, objectMetadata
            )

            // Completion is only reported from the listener, so a call without one never reaches
            // reportCompletion.
            if (progressListener != null) {
                putObjectRequest.withGeneralProgressListener(progressListener)
            }

            awsUtility?.getS3Client(context!!)?.putObject(putObjectRequest)
        } catch (e: Exception) {
            Log.e(TAG, "Error with uploading::$e")
            output = false
            cancelUploading()
            reset()
            reportFailure(e, input)
        } finally {
            cancelUploading()
            reset()
        }
    }

    fun cancelUploading() {
        try {
            if (inputStream != null) {
                inputStream!!.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportFailure(e, input)
        }
    }

    /**
     * Rewinds only streams that support mark and reset; a FileInputStream reports false from
     * markSupported, so for the stream opened in upload this skips the reset.
     */
    fun reset() {
        try {
            if (inputStream != null) {
                if (inputStream!!.markSupported()) {
                    inputStream!!.reset()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportFailure(e, input)
        }
    }

    /**
     * bytesTransferred is the count since the previous event and is forwarded as progress; only
     * the COMPLETED event sets the FileModel status, sets output true and calls reportCompletion.
     */
    inner class Progress : ProgressListener {
        override fun progressChanged(progressEvent: ProgressEvent) {
            Log.d(TAG, "onExecute: transferred::${progressEvent.bytesTransferred}", 5)
            try {
                dataRequestTransactions
                    ?.onDataRequestProgress(progressEvent.bytesTransferred.toFloat())
                if (progressEvent.eventCode == ProgressEvent.COMPLETED_EVENT_CODE) {
                    Log.d(TAG, "progressChanged: file uploaded => " + input.name, 1)

                    input.status = FileStatus.UPLOADED
                    Log.d(TAG, "Set status for current file to uploaded on local repo", 1)

                    output = true
                    reportCompletion(input)
                }
            } catch (exception: Exception) {
                reportFailure(exception, input)
            }
        }
    }
}
