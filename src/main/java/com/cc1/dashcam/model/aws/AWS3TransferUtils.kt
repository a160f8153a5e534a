/*
 * Holds S3 access settings fetched at runtime and builds S3 clients from them. The companion
 * stores the bucket and key pair shared by every instance, and getInstance fills them by calling
 * AwsViewModel.fetchAwsSecrets on the IO dispatcher before it creates the single instance. The
 * instance getters read those companion fields on each call, so getS3Client and
 * credentialsProvider expect getInstance to have stored the keys first. The client's region comes
 * from the S3TransferUtility section of the AWSConfiguration built from the context.
 */
package com.cc1.dashcam.model.aws

import android.content.Context

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.auth.SystemPropertiesCredentialsProvider
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client

import com.cc1.dashcam.model.bean.AwsPojo
import com.cc1.dashcam.model.utils.Log

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONException

class AWS3TransferUtils {
    /**
     * Singleton for the S3 Client
     */
    private var amazonS3Client: AmazonS3Client? = null

    /**
     * Reads the companion value on every access rather than keeping a copy.
     */
    val bucket: String?
        get() = Companion.bucket

    private val accessKey: String?
        get() = Companion.accessKey
    private val secretKey: String?
        get() = Companion.secretKey

    /**
     * Builds the client once per instance, using the key pair current at that moment. Later
     * changes to the companion keys do not reach a client that is already built, and the region is
     * read from the configuration only when the client is created.
     */
    fun getS3Client(context: Context): AmazonS3Client? {
        if (amazonS3Client == null) {
            val credentials = BasicAWSCredentials(accessKey, secretKey)
            amazonS3Client = AmazonS3Client(credentials, getRegion(context))
            amazonS3Client!!.setRegion(getRegion(context))
        }
        return amazonS3Client
    }

    val credentialsProvider: AWSCredentialsProvider
        get() {
            // System.setProperty throws on a null value, so this getter fails if accessKey or
            // secretKey has not been assigned yet.
            System.setProperty("aws.accessKeyId", accessKey)
            System.setProperty("aws.secretKey", secretKey)
            return SystemPropertiesCredentialsProvider()
        }

    /**
     * Return the region configured in the project configuration for
     * TransferUtility
     *
     * @param context application context
     * @return the region
     */
    private fun getRegion(context: Context): Region {
        var region: String? = null
        try {
            // If the Region entry is missing, getString throws JSONException, which is caught
            // below, so region stays null and is passed to Region.getRegion as is.
            region = getConfig(context).optJsonObject("S3TransferUtility")
                .getString("Region")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return Region.getRegion(region)
    }

    /**
     * Return the AWS Configuration object created from the context.
     *
     * @param context application context
     * @return the aws configuration object
     */
    private fun getConfig(context: Context): AWSConfiguration {
        return AWSConfiguration(context)
    }

    fun convertMP4ToH264(filename: String): String {
        return filename
    }

    companion object {
        const val REGION = "us-east-1"
        var bucket: String? = null
        var accessKey: String? = null
        var secretKey: String? = null
        private var instance: AWS3TransferUtils? = null

        const val TAG = "AWS3TransferUtils"
        /**
         * runBlocking blocks the calling thread until the fetch returns. The cached instance is
         * returned only when it and all three secrets are set; in any other case the secrets are
         * fetched again.
         */
        fun getInstance(context: Context): AWS3TransferUtils? = runBlocking{
                if (instance!= null && bucket != null && accessKey != null && secretKey != null){
                    Log.d(TAG,"returning after getting AWS secrets", 5)
                    return@runBlocking instance
                }else{
                    val viewModel = AwsViewModel(context)
                    // Holds the fetched secrets (or null on failure) until they are awaited
                    val deferred = CompletableDeferred<AwsPojo?>()

                    val awsPojo = withContext(Dispatchers.IO){
                        Log.d(TAG,"Called to get AWS secrets", 5)
                        viewModel.fetchAwsSecrets()
                    }

                    // On failure the companion fields and any earlier instance are left as they
                    // were, so the caller may get a previous instance or null.
                    if (awsPojo != null) {
                        Log.d(TAG,"Called to assign AWS secrets", 5)
                        bucket = awsPojo.bucket
                        accessKey = awsPojo.accessKey
                        secretKey = awsPojo.secretKey
                        deferred.complete(awsPojo)
                        Log.d(TAG,"Assign complete to get AWS secrets with bucket: ${bucket != null}, accessKey: ${accessKey != null}, secretKey: ${secretKey != null}", 5)
                    } else {
                        Log.d(TAG,"Failed to get AWS secrets", 5)
                        deferred.complete(null)
                    }

                    deferred.await()?.let {
                        Log.d(TAG,"Assign complete and creating new object", 5)
                        // A new instance replaces any earlier one, so the S3 client cached in the
                        // earlier instance is no longer reachable from here.
                        instance = AWS3TransferUtils()
                    }
                }
                Log.d(TAG,"returning after getting AWS secrets", 5)
            return@runBlocking instance
        }
    }
}
