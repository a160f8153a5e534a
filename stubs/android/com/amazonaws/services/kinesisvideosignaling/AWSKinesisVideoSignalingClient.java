/*
 * Stands in for AWSKinesisVideoSignalingClient of the Kinesis Video signaling SDK, which is not
 * served. Only GetIceServerConfig, the call KinesisStreamHelper makes: a SigV4-signed
 * POST /v1/get-ice-server-config with a JSON body, sent by aws-android-sdk-core to the endpoint
 * given with setEndpoint, its JSON answer read into IceServer objects.
 */
package com.amazonaws.services.kinesisvideosignaling;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.Request;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.JsonErrorResponseHandler;
import com.amazonaws.http.JsonResponseHandler;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult;
import com.amazonaws.services.kinesisvideosignaling.model.IceServer;
import com.amazonaws.transform.JsonErrorUnmarshaller;
import com.amazonaws.transform.JsonUnmarshallerContext;
import com.amazonaws.util.StringUtils;
import com.amazonaws.util.json.AwsJsonReader;
import com.amazonaws.util.json.AwsJsonWriter;
import com.amazonaws.util.json.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AWSKinesisVideoSignalingClient extends AmazonWebServiceClient {

    private final AWSCredentials credentials;

    public AWSKinesisVideoSignalingClient(AWSCredentials credentials) {
        super(new ClientConfiguration());
        this.credentials = credentials;
        this.endpointPrefix = "kinesisvideo";
    }

    public GetIceServerConfigResult getIceServerConfig(GetIceServerConfigRequest iceServerConfigRequest) {
        byte[] body;
        try {
            StringWriter out = new StringWriter();
            AwsJsonWriter json = JsonUtils.getJsonWriter(out);
            json.beginObject();
            if (iceServerConfigRequest.getChannelARN() != null) {
                json.name("ChannelARN").value(iceServerConfigRequest.getChannelARN());
            }
            if (iceServerConfigRequest.getClientId() != null) {
                json.name("ClientId").value(iceServerConfigRequest.getClientId());
            }
            // Service is always sent as TURN in this stub; the SDK's request carries its own
            // Service field and writes it only when set.
            json.name("Service").value("TURN");
            json.endObject();
            json.close();
            body = out.toString().getBytes(StringUtils.UTF8);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to marshall request to JSON: " + e.getMessage(), e);
        }
        Request<GetIceServerConfigRequest> request =
                new DefaultRequest<GetIceServerConfigRequest>(iceServerConfigRequest, "AWSKinesisVideoSignaling");
        request.setHttpMethod(HttpMethodName.POST);
        request.setEndpoint(endpoint);
        request.setResourcePath("/v1/get-ice-server-config");
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Content-Length", Integer.toString(body.length));
        request.setContent(new ByteArrayInputStream(body));

        ExecutionContext context = createExecutionContext(iceServerConfigRequest);
        context.setCredentials(credentials);
        return client.execute(request,
                new JsonResponseHandler<GetIceServerConfigResult>(AWSKinesisVideoSignalingClient::readResult),
                new JsonErrorResponseHandler(Collections.singletonList(new JsonErrorUnmarshaller())),
                context).getAwsResponse();
    }

    /** Reads {"IceServerList": [{"Username", "Password", "Ttl", "Uris": [..]}, ..]}. */
    private static GetIceServerConfigResult readResult(JsonUnmarshallerContext context) throws IOException {
        AwsJsonReader reader = context.getReader();
        List<IceServer> servers = new ArrayList<IceServer>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (!reader.nextName().equals("IceServerList")) {
                reader.skipValue();
                continue;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                IceServer server = new IceServer();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("Username")) {
                        server.setUsername(reader.nextString());
                    } else if (name.equals("Password")) {
                        server.setPassword(reader.nextString());
                    } else if (name.equals("Ttl")) {
                        server.setTtl(Integer.valueOf(reader.nextString()));
                    } else if (name.equals("Uris")) {
                        List<String> uris = new ArrayList<String>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            uris.add(reader.nextString());
                        }
                        reader.endArray();
                        server.setUris(uris);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                servers.add(server);
            }
            reader.endArray();
        }
        reader.endObject();
        GetIceServerConfigResult result = new GetIceServerConfigResult();
        result.setIceServerList(servers);
        return result;
    }
}
