package com.cc1.dashcam.model.utils

import com.amazonaws.DefaultRequest
import com.amazonaws.auth.AWS4Signer
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.http.HttpMethodName
import com.amazonaws.util.HttpUtils

import java.net.URI
import java.util.Date

/**
 * Presigns the signaling web socket URL with AWS Signature Version 4 (query parameters), for the
 * "kinesisvideo" service, using the AWS SDK's signer.
 */
object AwsV4Signer {
    private const val SERVICE = "kinesisvideo"
    /**
     * 299 s, just under five minutes: the signed URL is valid that long after signing.
     */
    private const val EXPIRES_SECONDS = 299

    /**
     * @param uri the URL to sign, with its query (e.g. X-Amz-ChannelARN)
     * @param wssUri the endpoint whose host (and port) the signature covers
     * @return [uri]'s endpoint with the query parameters and the signature added
     */
    fun sign(
        uri: URI, accessKey: String, secretKey: String, sessionToken: String, wssUri: URI, region: String
    ): URI? {
        val request = DefaultRequest<Any>(SERVICE)
        request.httpMethod = HttpMethodName.GET
        // Only scheme, host and port, so the path and query reach the signer as resource path and
        // parameters.
        request.endpoint = URI(wssUri.scheme, null, wssUri.host, wssUri.port, null, null, null)
        request.resourcePath = wssUri.path
        uri.query?.split("&")?.forEach {
            val pair = it.split("=", limit = 2)
            // uri.query is the decoded query; encodeParameters encodes it again. A part without
            // "=" gets an empty value.
            request.addParameter(pair[0], pair.getOrElse(1) { "" })
        }
        // With a session token, the signer also adds X-Amz-Security-Token to the query.
        val credentials = if (sessionToken.isEmpty()) BasicAWSCredentials(accessKey, secretKey)
        else BasicSessionCredentials(accessKey, secretKey, sessionToken)
        val signer = AWS4Signer()
        signer.setServiceName(SERVICE)
        signer.setRegionName(region)
        signer.presignRequest(request, credentials, Date(System.currentTimeMillis() + EXPIRES_SECONDS * 1000L))
        // The path is appended again because endpoint holds only scheme, host and port.
        return URI.create("${request.endpoint}${wssUri.path}?${HttpUtils.encodeParameters(request)}")
    }
}
