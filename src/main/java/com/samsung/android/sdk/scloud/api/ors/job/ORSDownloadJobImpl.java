/*
 * Downloads one object by server id and writes its body to the local file named by the sync path.
 * createRequest attaches contentParam to the request so that handleStream can later recover that
 * path from the request itself. handleStream copies the stream through ByteBufferWriter and
 * reports cumulative progress against Content-Length. handleProgress and stop are empty, so the
 * write callback is the only source of progress.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.ByteBufferWriter;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ORSDownloadJobImpl extends ProgressiveJob {
	private static final String CONTENT_LENGTH = "Content-Length";

	public ORSDownloadJobImpl(HttpRequest.Method method, String name, String uri) {
		super(method, name, uri);
	}

	@Override
	public HttpRequest createRequest(ApiContext parameters, Listeners listeners) throws SamsungCloudException {
		SContext context = parameters.scontext;
		StringBuilder urlBuilder = new StringBuilder(getApiUrl(context));

		String serverId = ORSParameterControl.getServerId(parameters.apiParams);
		urlBuilder.append(UrlUtil.encode(serverId, File.separator)).append('?');

		// contentParam must carry "ors.sync.path"; otherwise handleStream throws INVALID_VALUE
		// when the body arrives.
		HttpRequest request = getHttpRequestBuilder(parameters, urlBuilder.toString())
				.responseListener(listeners.responseListener)
				.progressListener(listeners.progressListener)
				.networkStatusListener(listeners.networkStatusListener)
				.contentParam(parameters.contentParam)
				.build();

		return request;
	}

	/**
	 * Empty, so calling stop has no effect on a write already under way in this class.
	 */
	@Override
	public void stop() {

	}

	@Override
	protected void handleProgress(HttpRequest request, Map<String, List<String>> headerFields,
								  long transferred, long total) throws SamsungCloudException {
		// nothing
	}

	@Override
	public void handleStream(final HttpRequest request, final Map<String, List<String>> headerFields, InputStream is)
			throws SamsungCloudException {
		String syncFilePath = ORSParameterControl.getSyncFilePath(request.getContentParam());
		// The total comes from the first Content-Length header value.
		final long totalSize = Long.valueOf(headerFields.get(CONTENT_LENGTH).get(0));
		File file = new File(syncFilePath);

		// try-with-resources closes the file even when writing fails. An IOException is rethrown
		// as SamsungCloudException with IO_EXCEPTION.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			ByteBufferWriter.write(fos, is, new ByteBufferWriter.BufferWriterListener() {
				private long currentTransferred = 0;

				@Override
				public void onWritten(long writtenSize) throws SamsungCloudException {
					// Progress is summed only while a listener exists. For example, chunks of 4096
					// and 1000 bytes report 4096 and then 5096 out of totalSize.
					if (request.getProgressListener() != null) {
						currentTransferred += writtenSize;
						request.getProgressListener().onProgress(currentTransferred, totalSize);
					}
				}
			});
		} catch (IOException e) {
			throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
		}
	}
}
