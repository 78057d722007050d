/*
 * Lists objects under one server id, with an optional paging cursor and an optional modified_after
 * filter sent as query fragments. The missing-serverId check in ORSParameterControl stops the
 * request before it is built. Passing ObjectStorageFile.class to the superclass names the type the
 * response is handled as.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import android.content.ContentValues;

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

public class ORSListJobImpl extends ResponsiveJob {


	public ORSListJobImpl(HttpRequest.Method method, String name, String uri) {
		super(method, name, uri, ObjectStorageFile.class);
	}

	@Override
	public HttpRequest createRequest(ApiContext parameters, Listeners listeners) throws SamsungCloudException {
		ContentValues contentValues = parameters.apiParams;
		SContext context = parameters.scontext;
		StringBuilder urlBuilder = new StringBuilder(getApiUrl(context));

		String serverId = ORSParameterControl.getServerId(parameters.apiParams);
		urlBuilder.append(UrlUtil.encode(serverId, File.separator)).append('?');

		// With next 20 and modified_after 1000, the query becomes "start=20&modified_after=1000&".
		// A missing value leaves an empty fragment before its '&'.
		urlBuilder.append(ORSParameterControl.getNext(contentValues)).append('&');
		urlBuilder.append(ORSParameterControl.getModifiedAfter(contentValues)).append('&');

		HttpRequest request = getHttpRequestBuilder(parameters, urlBuilder.toString())
				.responseListener(listeners.responseListener)
				.networkStatusListener(listeners.networkStatusListener)
				.build();

		return request;
	}


}
