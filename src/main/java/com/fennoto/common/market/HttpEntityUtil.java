/*
 * Runs a single HTTP GET with a fresh DefaultHttpClient and returns the response entity wrapped in
 * a BufferedHttpEntity, shutting down the client's connections before returning.
 */
package com.fennoto.common.market;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the entity of an HTTP GET request; returns null if the request fails.
 */
public class HttpEntityUtil {
	
	static public HttpEntity getEntity(String uri) {
		
		// Each call builds and shuts down its own client, so calls share no connections.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpEntity entity = null;
		HttpUriRequest req = new HttpGet(uri);
		try {
			HttpResponse res = httpclient.execute(req);

			if ((entity = res.getEntity()) != null) {
				entity.getContentLength();
				// Wrapping lets the body be read after the connection manager shuts down in
				// finally.
				entity = new BufferedHttpEntity(entity);
			}
		} catch (Exception e) {
			// Only exceptions give null; a response with an error status still returns its entity.
			entity = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}		
		return entity;
	}
}
