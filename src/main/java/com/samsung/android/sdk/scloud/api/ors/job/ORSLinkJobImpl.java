/*
 * Builds a link request for one object. The URL carries the encoded server id, the required
 * target_cid fragment and the optional publish fragment. The JSON body holds size, checksum, hash
 * and content_type taken from contentParam. Passing ObjectStorageFile.class to the superclass
 * names the type the response is handled as.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.objectstorage.ObjectStorageFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.File;

public class ORSLinkJobImpl extends ResponsiveJob {

	public ORSLinkJobImpl(HttpRequest.Method method, String name, String uri) {
		super(method, name, uri, ObjectStorageFile.class);
	}

	@Override
	public HttpRequest createRequest(ApiContext parameters, Listeners listeners) throws SamsungCloudException {
		ContentValues contentValues = parameters.apiParams;
		SContext context = parameters.scontext;
		JsonObject json = new JsonObject();


		StringBuilder urlBuilder = new StringBuilder(getApiUrl(context));

		String serverId = ORSParameterControl.getServerId(parameters.apiParams);
		urlBuilder.append(UrlUtil.encode(serverId, File.separator)).append('?');

		// getTargetCid throws when target_cid is absent, so a link request is never built without
		// a destination.
		urlBuilder.append(ORSParameterControl.getTargetCid(contentValues)).append('&');
		// An absent publish value yields an empty fragment, and the '&' is appended regardless.
		urlBuilder.append(ORSParameterControl.getPublish(contentValues)).append('&');

		// The body fields come from contentParam, while the server id and query fragments come
		// from apiParams.
		json.addProperty("size", parameters.contentParam.getAsLong("size"));
		json.addProperty("checksum", parameters.contentParam.getAsString("checksum"));
		json.addProperty("hash", parameters.contentParam.getAsString("hash"));
		json.addProperty("content_type", parameters.contentParam.getAsString("content_type"));


		HttpRequest request = getHttpRequestBuilder(parameters, urlBuilder.toString())
				.payload("application/json", json.toString())
				.responseListener(listeners.responseListener)
				.networkStatusListener(listeners.networkStatusListener)
				.build();

		return request;
	}
}
