/*
 * Builds the HTTP request that deletes one stored object. The URL is the API base followed by the
 * encoded server id and a '?'. Only the response and network-status listeners are attached, with
 * no body or query parameters. The HTTP method comes from the constructor.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.SimpleJob;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.File;

public class ORSDeleteFileJobImpl extends SimpleJob {

	public ORSDeleteFileJobImpl(HttpRequest.Method method, String name, String uri) {
		super(method, name, uri);
	}

	@Override
	public HttpRequest createRequest(ApiContext parameters, Listeners listeners) throws SamsungCloudException {
		SContext context = parameters.scontext;
		StringBuilder urlBuilder = new StringBuilder(getApiUrl(context));

		// Throws before any request exists when apiParams lacks serverId.
		String serverId = ORSParameterControl.getServerId(parameters.apiParams);
		urlBuilder.append(UrlUtil.encode(serverId, File.separator)).append('?');

		HttpRequest request = getHttpRequestBuilder(parameters, urlBuilder.toString())
				.responseListener(listeners.responseListener)
				.networkStatusListener(listeners.networkStatusListener)
				.build();

		return request;
	}
}
