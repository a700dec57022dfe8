/*
 * Performs a GET on a URL and returns the response entity copied into memory, so the content stays
 * readable after the finally block shuts down the client's connection manager. Any exception
 * produces null.
 */
package org.lanreren.pdfdroid.codec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpEntityUtil {

	public static HttpEntity getEntity(String uri_s) {
		DefaultHttpClient httpclient;
		HttpUriRequest httpRequest;
		HttpResponse httpResponse;
		HttpEntity httpEntity;

		httpclient = new DefaultHttpClient();
		httpEntity = null;
		httpRequest = new HttpGet(uri_s);
		try {

			httpResponse = httpclient.execute(httpRequest);

			httpEntity = httpResponse.getEntity();
			
			if (httpEntity != null) {
				httpEntity.getContentLength();
				// Buffering reads the whole body now, before shutdown closes the connection.
				httpEntity = new BufferedHttpEntity(httpEntity);
			}

		} catch (Exception e) {
			httpEntity = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return httpEntity;
	}

}
