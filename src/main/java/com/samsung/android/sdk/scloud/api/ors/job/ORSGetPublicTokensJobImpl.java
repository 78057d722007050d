/*
 * Posts a JSON body listing file paths and turns the reply's public_token_list into PublicToken
 * objects. createRequest builds the payload from contentParam. handleStream reads the whole
 * response, maps the array with Gson and hands the resulting list to the request's response
 * listener.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.objectstorage.PublicToken;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.JsonUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ORSGetPublicTokensJobImpl extends ResponsiveJob {
	private static final String TAG = ORSGetPublicTokensJobImpl.class.getSimpleName();

	public ORSGetPublicTokensJobImpl(HttpRequest.Method method, String name, String uri) {
		super(method, name, uri);
	}

	@Override
	public HttpRequest createRequest(ApiContext parameters, Listeners listeners) throws SamsungCloudException {
		SContext context = parameters.scontext;
		JsonObject payload = new JsonObject();
		// The "file_paths" string, as stored by ORSParameterControl.setFilePaths, is turned into a
		// JSON array by JsonUtil.toJsonArray.
		payload.add("file_paths", JsonUtil.toJsonArray(parameters.contentParam.getAsString("file_paths")));

		// No object id goes into the path; the URL is the API base followed by '?'.
		StringBuilder urlBuilder = new StringBuilder(getApiUrl(context)).append('?');


		HttpRequest request = getHttpRequestBuilder(parameters, urlBuilder.toString())
				.payload("application/json", payload.toString())
				.responseListener(listeners.responseListener)
				.networkStatusListener(listeners.networkStatusListener)
				.build();

		return request;
	}

	@Override
	public void handleStream(HttpRequest request, Map<String, List<String>> headerFields, InputStream is)
			throws SamsungCloudException {
		// consume reads the whole body before parsing, so the token list is built only once the
		// full response is in hand.
		Response response = consume(is);
		JsonObject json = response.toJson();

		if (LOG.isLogEnabled()) {
			LOG.d(TAG, "response : " + response.toString());
		}

		JsonArray publicTokenJsonList = json.get("public_token_list").getAsJsonArray();

		List<PublicToken> publicTokens = new ArrayList<>();
		Gson gson = new Gson();
		// Gson maps each array element onto PublicToken by field name. The array is then copied
		// into a list, so an empty array yields an empty list.
		PublicToken[] arrayTokens = gson.fromJson(publicTokenJsonList, PublicToken[].class);
		publicTokens.addAll(Arrays.asList(arrayTokens));
		request.getResponseListener().onResponse(publicTokens);
	}
}
