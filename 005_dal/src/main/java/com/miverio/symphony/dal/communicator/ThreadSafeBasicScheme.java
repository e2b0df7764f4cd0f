/*
 * Wraps the HttpClient Basic authentication scheme so that, within one instance, only one thread
 * at a time builds an auth response.
 */
package com.miverio.symphony.dal.communicator;

import org.apache.hc.client5.http.auth.AuthenticationException;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * Thread safe basic scheme
 *
 */
public class ThreadSafeBasicScheme extends BasicScheme {

	/**
	 * The lock is the scheme instance, so concurrent requests that share it run one after another.
	 */
	@Override
	public synchronized String generateAuthResponse(HttpHost host, HttpRequest request, HttpContext context)
			throws AuthenticationException
	{
		return super.generateAuthResponse(host, request, context);
	}
}
