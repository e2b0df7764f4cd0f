/*
 * Talks to a device over HTTP with Apache HttpClient 5, building one pooled client on first use
 * and sharing it across threads. Setters fix the connection properties before init. internalInit
 * validates them, infers the protocol or port, and composes the base URL that buildRequestUrl puts
 * in front of relative paths. obtainHttpClient creates the client, its credentials, a preemptive
 * auth cache and an optional CSRF token, then calls the subclass's authenticate. doGet and doPost
 * reuse that client and pass every response to checkResponseStatus, which either returns the body
 * or records the error, drops the client and throws. A read/write lock guards the client, the
 * token, the last error and the timestamp.
 */
package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.api.dal.dto.control.ConnectionState;
import com.miverio.symphony.dal.BaseDevice;
import com.miverio.symphony.dal.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.security.auth.login.FailedLoginException;

import org.apache.hc.client5.http.auth.AuthCache;
import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpOptions;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.impl.LaxRedirectStrategy;
import org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.auth.BasicSchemeFactory;
import org.apache.hc.client5.http.impl.auth.BearerSchemeFactory;
import org.apache.hc.client5.http.impl.auth.DigestScheme;
import org.apache.hc.client5.http.impl.auth.DigestSchemeFactory;
import org.apache.hc.client5.http.impl.auth.NTLMScheme;
import org.apache.hc.client5.http.impl.auth.NTLMSchemeFactory;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.TimeValue;

/**
 * An abstract class that provides HTTP communication services
 *
 */
public abstract class HttpCommunicator extends BaseDevice implements Communicator
{
	/**
	 * Header that carries the CSRF token on outgoing POSTs. On any response, its value replaces
	 * the stored token.
	 */
	static final String CSRF_TOKEN_HEADER_NAME = "X-CSRF-TOKEN";
	/**
	 * Class names searched for in a 403 body; if either one appears, the rejection counts as a
	 * CSRF-token problem and gets a single retry.
	 */
	static final String INVALID_CSRF_TOKEN_EXCEPTION = "org.springframework.security.web.csrf.InvalidCsrfTokenException";
	static final String MISSING_CSRF_TOKEN_EXCEPTION = "org.springframework.security.web.csrf.MissingCsrfTokenException";
	
	/**
	 * Chooses how obtainHttpClient and setupAuthenticationCache install credentials; None skips
	 * credentials entirely.
	 */
	public enum AuthenticationScheme
	{
		None, Basic, Digest, NTLM
	}

	private String baseUri;

	private String login;

	private String password;

	/**
	 * Only http or https pass internalInit. A null value is reset to http, and an explicit port of
	 * 443 or 8443 forces https.
	 */
	private String protocol = "http";

	private String realm;

	/**
	 * Zero or a negative value means internalInit infers the port: 443 for https, otherwise 80.
	 */
	private int port;

	/**
	 * In milliseconds. Used for the response, connect and pool-lease timeouts, and must be
	 * positive by init.
	 */
	private int timeout = 30000; // 30 seconds

	/**
	 * Zero or less leaves the connection pool's own limit in place; the same holds for
	 * maxConnectionsTotal.
	 */
	private int maxConnectionsPerRoute;

	private int maxConnectionsTotal;

	private String contentType;

	private AuthenticationScheme authenticationScheme = AuthenticationScheme.Basic;
	
	private String baseRequestUrl;
	
	private boolean trustAllCertificates;
	
	private boolean chunkData;

	private boolean evictExpiredConnections;

	private boolean evictIdleConnections;

	private int connectionsMaxIdleTime;

	private boolean followPostRedirects;
	
	/**
	 * True when host contains more than one colon. The host is then wrapped in brackets in the
	 * URL, the auth scope and the cached HttpHost.
	 */
	private boolean ipV6Literal;
	
	private boolean enableCsrfProtection = false;
	
	/**
	 * Latest token. It is written by obtainHttpClient or updateCsrfToken, cleared by disconnect,
	 * and always accessed under httpClientLock.
	 */
	private String csrfToken;
	
	private String csrfTokenUri;
	
	/**
	 * Shared client. It is null until obtainHttpClient builds it and becomes null again after
	 * disconnect, so the next call builds a fresh one.
	 */
	private CloseableHttpClient httpClient;
	
	/**
	 * Holds the auth cache and the preferred scheme order. It is set only when credentials are
	 * configured; otherwise it stays null and is passed to execute as null.
	 */
	private HttpClientContext httpClientContext;
		
	/**
	 * Last failure from obtainHttpClient or handleError. It is reset to null each time
	 * obtainHttpClient takes the write lock, and getConnectionStatus reports it.
	 */
	private Throwable connectionError;
	
	/**
	 * Epoch milliseconds of the last obtainHttpClient call that finished without error; 0 until
	 * then.
	 */
	private long timestamp;	
	
	/**
	 * Guards httpClient, csrfToken, connectionError and timestamp. The HTTP requests themselves
	 * run without holding it.
	 */
	protected final ReadWriteLock httpClientLock = new ReentrantReadWriteLock();
	
	@Override
	public void connect() throws Exception
	{
		// Forces the full path: builds the client if needed, refreshes the CSRF token and runs
		// authenticate.
		obtainHttpClient(true);
	}

	@Override
	public void disconnect() throws Exception
	{
		// Not going to get fancy with this one, we only use write lock in here
		CloseableHttpClient connectedClient = null;
		Lock writeLock = httpClientLock.writeLock();
		
		writeLock.lock();
		try
		{
			// The client is detached under the lock and closed only after unlocking, so closing
			// its pool does not block threads waiting for the lock.
			if (httpClient != null)
			{
				connectedClient = httpClient;
				httpClient = null; // prevent further calls to this object
			}
			// The token belongs to the session of the dropped client, so it is discarded along
			// with that client.
			csrfToken = null;
		}
		finally
		{
			writeLock.unlock();
		}

		if (null != connectedClient) {
			connectedClient.close();
		}
	}
	
	public AuthenticationScheme getAuthenticationScheme()
	{
		return authenticationScheme;
	}

	public String getBaseUri()
	{
		return baseUri;
	}
	
	@Override
	public ConnectionStatus getConnectionStatus()
	{
		ConnectionStatus status = new ConnectionStatus();
		
		Lock readLock = httpClientLock.readLock();
		
		readLock.lock();
		try
		{
			// With no recorded error the state is Unknown, because success is tracked only through
			// the timestamp.
			if (connectionError == null)
			{
				status.setConnectionState(ConnectionState.Unknown);
			}
			else
			{
				status.setConnectionState(ConnectionState.Failed);
				status.setLastError(connectionError);
			}
			status.setLastTimestamp(timestamp);
		}
		finally
		{
			readLock.unlock();
		}
		
		return status;
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public String getCsrfTokenUri()
	{
		return csrfTokenUri;
	}

	public String getLogin()
	{
		return login;
	}

	public int getMaxConnectionsPerRoute()
	{
		return maxConnectionsPerRoute;
	}

	public int getMaxConnectionsTotal()
	{
		return maxConnectionsTotal;
	}

	public String getPassword()
	{
		return password;
	}

	@Override
	public int getPort()
	{
		return port;
	}
	
	public String getProtocol()
	{
		return protocol;
	}
	
	public String getRealm()
	{
		return realm;
	}

	public int getTimeout()
	{
		return timeout;
	}
	
	public boolean getTrustAllCertificates()
	{
		return trustAllCertificates;
	}
	
	public boolean isEvictExpiredConnections()
	{
		return evictExpiredConnections;
	}

	public boolean isEvictIdleConnections()
	{
		return evictIdleConnections;
	}

	public int getConnectionsMaxIdleTime()
	{
		return connectionsMaxIdleTime;
	}

	public boolean isChunkData()
	{
		return chunkData;
	}

	public boolean isEnableCsrfProtection()
	{
		return enableCsrfProtection;
	}

	public void setAuthenticationScheme(AuthenticationScheme authenticationScheme)
	{
		// Every setter throws once the device is initialized, so the values internalInit checked
		// and derived from cannot change under a live client.
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.authenticationScheme = authenticationScheme;
	}

	public void setBaseUri(String baseUri)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.baseUri = baseUri;
	}
	
	public void setChunkData(boolean chunkData)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");
		
		this.chunkData = chunkData;
	}
	
	public void setContentType(String contentType)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.contentType = contentType;
	}
	
	public void setCsrfTokenUri(String csrfTokenUri)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.csrfTokenUri = csrfTokenUri;
	}

	public void setEnableCsrfProtection(boolean enableCsrfProtection)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");
	
		this.enableCsrfProtection = enableCsrfProtection;
	}

	public void setFollowPostRedirects(boolean followPostRedirects)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.followPostRedirects = followPostRedirects;
	}

	public void setLogin(String login)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");
		
		this.login = login;
	}

	public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
	}

	public void setMaxConnectionsTotal(int maxConnectionsTotal)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.maxConnectionsTotal = maxConnectionsTotal;
	}

	public void setPassword(String password)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");
		
		this.password = password;
	}

	@Override
	public void setPort(int port)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");
		
		this.port = port;
	}

	public void setProtocol(String protocol)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.protocol = protocol;
	}

	public void setRealm(String realm)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.realm = realm;
	}

	public void setTimeout(int timeout)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.timeout = timeout;
	}
	
	public void setTrustAllCertificates(boolean trustAllCertificates)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.trustAllCertificates = trustAllCertificates;
	}
	
	public void setEvictExpiredConnections(boolean evictExpiredConnections)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.evictExpiredConnections = evictExpiredConnections;
	}

	public void setEvictIdleConnections(boolean evictIdleConnections)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.evictIdleConnections = evictIdleConnections;
	}

	public void setConnectionsMaxIdleTime(int connectionsMaxIdleTime)
	{
		if (isInitialized())
			throw new IllegalStateException("Cannot change properties after init() was called");

		this.connectionsMaxIdleTime = connectionsMaxIdleTime;
	}

	// Subclasses must implement this method
	protected abstract void authenticate() throws Exception;
	
	protected String doGet(String uri) throws Exception
	{
		// Same as the two-argument doGet with no extra headers.
		return doGet(uri, null);
	}

	/**
	 * Custom headers ('headers' param to be precise) will forcibly override headers with same name on the request
	 */
	protected String doGet(String uri, Map<String, String> headers) throws Exception
	{
		// Returns the existing client without re-authenticating. If the client was dropped, a new
		// one is built, but authenticate is not called on this path.
		HttpClient client = obtainHttpClient(false);
		String getUri = buildRequestUrl(uri);

		if (logger.isTraceEnabled())
			logger.debug("Performing a GET operation for " + getUri);
			
		HttpGet request = new HttpGet(getUri);
		
		// Each entry replaces any header of the same name already on the request.
		addCustomHeaders(request, headers);

		ClassicHttpResponse response = null;

		try
		{
			response = (ClassicHttpResponse) client.execute(request, httpClientContext);

			// A GET never passes checkCsrf, so a 403 here is reported, not retried.
			return checkResponseStatus(request, response, "GET", false);
		} finally{
			// The body is read inside checkResponseStatus; closing in finally also covers the case
			// where that method throws.
			if(response instanceof CloseableHttpResponse){
				response.close();
			}
		}
	}

	/**
	 * Shared by doGet and doPost. A null map adds nothing, and each entry is applied with
	 * setHeader, replacing any same-named header.
	 */
	private static void addCustomHeaders(HttpUriRequestBase request, Map<String, String> headers)
	{
		if(headers==null) return;
		headers.entrySet().forEach(e -> request.setHeader(e.getKey(), e.getValue()));
	}

	protected String doPost(String uri, String data) throws Exception
	{
		return doPost(uri, null, data);
	}

	/**
	 * Custom headers ('headers' param to be precise) will forcibly override headers with same name on the request
	 */
	protected String doPost(String uri, Map<String, String> headers, String data) throws Exception
	{
		HttpClient client = obtainHttpClient(false);
		String postUri = buildRequestUrl(uri);

		if (logger.isTraceEnabled())
			logger.debug("Performing a POST operation for " + postUri + "\n" + data);
			
		HttpPost request = new HttpPost(postUri);
		
		addCustomHeaders(request, headers);
		// A configured content type keeps its MIME type but has its charset forced to UTF-8,
		// matching the bytes encoded below. For example, text/xml becomes text/xml; charset=UTF-8.
		// Without a configured type, application/json is used.
		ContentType type = null != contentType ? ContentType.parse(contentType).withCharset("UTF-8") : ContentType.APPLICATION_JSON;
		// chunkData selects chunked transfer encoding for the entity instead of a fixed length.
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data.getBytes("UTF8"), type, chunkData);
		request.setEntity(byteArrayEntity);
		
		// The token is set after the custom headers, so it overrides any caller header of the same
		// name. getCsrfToken returns null when protection is off, and then no header is added.
		String token = getCsrfToken();
		
		if (!StringUtils.isNullOrEmpty(token))
		{
			request.setHeader(CSRF_TOKEN_HEADER_NAME, token);
		}
	
		ClassicHttpResponse response = null;

		try
		{
			response = (ClassicHttpResponse) client.execute(request, httpClientContext);

			// Only POSTs ask for the CSRF retry, and only when protection is enabled.
			return checkResponseStatus(request, response, "POST", enableCsrfProtection);
		}
		finally{
			if(response instanceof CloseableHttpResponse){
				response.close();
			}
		}
	}
	
	@Override
	protected void internalDestroy()
	{
		// release resources or we'll leak sockets
		try
		{
			// disconnect closes the pooled client. Failures are logged rather than rethrown so the
			// base-class cleanup below still runs.
			disconnect();
		}
		catch (Exception e)
		{
			logger.error("Error while cleaning up resources", e);
		}
		
		super.internalDestroy();
	}
	
	@Override
	protected void internalInit() throws Exception
	{
		super.internalInit();

		if (null == authenticationScheme)
			throw new IllegalStateException("Invalid authenticationScheme property: null");
		
		// setupAuthenticationCache primes Digest preemptively with this realm, so a blank realm is
		// refused here.
		if (authenticationScheme == AuthenticationScheme.Digest && StringUtils.isNullOrEmpty(realm, true))
			throw new IllegalStateException("Invalid realm property: " + realm + " (non-empty realm is required for Digest authentication)");
	
		if (null == protocol)
			protocol = "http";
		else if (!(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")))
			throw new IllegalStateException("Invalid protocol property: " + protocol + " (must be http or https)");
		
		if (timeout <= 0)
			throw new IllegalStateException("Invalid timeout property: " + timeout + " (must be positive number)"); 
		
		// Port and protocol are reconciled here. An explicit 443 or 8443 switches the protocol to
		// https, and a missing port follows the protocol: https with port 0 gets 443, and http
		// gets 80.
		if (port > 0)
		{
			if ((port == 443 || port == 8443) && !protocol.equalsIgnoreCase("https"))
				protocol = "https";
		}
		else
		{
			if (protocol.equalsIgnoreCase("https"))
				port = 443;
			else
				port = 80;
		}
		
		// With CSRF protection on, a non-empty baseUri is required; the OPTIONS token request goes
		// to the base URL built from it.
		if (enableCsrfProtection && StringUtils.isNullOrEmpty(baseUri))
			throw new IllegalStateException("Invalid baseUri property: " + baseUri + " (non-empty baseUri is required when CSRF protection is enabled)"); 
		
		// more than one colon in the host means an IPv6 literal
		int ind = host.indexOf(':');
		// For host "ab::1", the first colon is at index 2 and the search from index 3 finds
		// another at 3, giving true. For "ab:1", there is no second colon, giving false.
		ipV6Literal = ind >= 0 && host.indexOf(':', ++ind) > 0;
		
		// Must run after protocol, port and ipV6Literal are settled, because the base URL embeds
		// all three.
		buildBaseUrl();
	}

	/**
	 * Called from obtainHttpClient while it holds the write lock. The response status is not
	 * checked. A response without the header yields null, and later POSTs then carry no token
	 * header.
	 */
	protected String retrieveCsrfToken(HttpClient client) throws Exception
	{
		if (StringUtils.isNullOrEmpty(csrfTokenUri))
		{
			// no CSRF token URI specified; retrieve the token from the header of an OPTIONS response
			
			if (logger.isTraceEnabled())
				logger.debug("Performing an OPTIONS operation for " + baseUri);
			
			// buildRequestUrl(null) returns the base request URL itself.
			HttpOptions request = new HttpOptions(buildRequestUrl(null));
			HttpResponse response = null;
			
			try
			{
				response = client.execute(request, httpClientContext);
			
				Header csrfHeader = response.getFirstHeader(CSRF_TOKEN_HEADER_NAME);
				
				return null != csrfHeader ? csrfHeader.getValue(): null;
			}
			finally
			{
				if (response instanceof CloseableHttpResponse)
				{
					((CloseableHttpResponse) response).close();
				}
			}	
		}
		else
		{
			// perform a GET operation for the token URI and retrieve the token from the header of the response
		
			String getUri = buildRequestUrl(csrfTokenUri);

			if (logger.isTraceEnabled())
				logger.debug("Performing a GET operation for " + getUri);
				
			// csrfTokenUri may be a path under the base URL or an absolute URL, as resolved by
			// buildRequestUrl.
			HttpGet request = new HttpGet(getUri);
			HttpResponse response = null;
			
			try
			{
				response = client.execute(request, httpClientContext);
			
				Header csrfHeader = response.getFirstHeader(CSRF_TOKEN_HEADER_NAME);
				
				return null != csrfHeader ? csrfHeader.getValue(): null;
			}
			finally
			{
				if (response instanceof CloseableHttpResponse)
				{
					((CloseableHttpResponse) response).close();
				}
			}
		}
	}

	private void buildBaseUrl() throws Exception
	{
		StringBuilder uriBuilder = new StringBuilder();

		uriBuilder.append(protocol).append("://");
		
		if (!ipV6Literal)
			uriBuilder.append(host);
		else
			uriBuilder.append('[').append(host).append(']');
		
		uriBuilder.append(':').append(port);
		
		if (!StringUtils.isNullOrEmpty(baseUri))
		{
			if (!baseUri.startsWith("/"))
				uriBuilder.append('/');
			
			uriBuilder.append(baseUri);
		}
		
		baseRequestUrl = uriBuilder.toString();
	}

	/**
	 * Reads the whole body first, so it can be logged, searched for the CSRF exception names and
	 * returned. Then the status is mapped: 2xx returns the body, while 403, 401, 400 and every
	 * other code below 200 or from 300 up go to handleError, which throws.
	 */
	private String checkResponseStatus(HttpUriRequestBase request, ClassicHttpResponse response, String operation, boolean checkCsrf) throws Exception
	{
		int status = response.getCode();

		String responseMessage = null != response.getEntity() ? readHttpResponse(new InputStreamReader(response.getEntity().getContent())) : "";

		if (logger.isTraceEnabled())
			logger.debug(
					"Status response message for a " + operation + " operation was " + status + "\n" + responseMessage);
		
		if (enableCsrfProtection)
		{
			// Any response, including an error, may carry a new token; storing it keeps the next
			// POST in step with the server.
			Header csrfTokenHeader = response.getFirstHeader(CSRF_TOKEN_HEADER_NAME);

			if (null != csrfTokenHeader)
			{
				updateCsrfToken(csrfTokenHeader.getValue());
			}
		}

		if (status == HttpStatus.SC_FORBIDDEN)
		{
			// checkCsrf is true only on the first attempt of a POST with protection on. The
			// recursive call below passes false, so there is at most one retry.
			if (checkCsrf && (responseMessage.contains(INVALID_CSRF_TOKEN_EXCEPTION) || responseMessage.contains(MISSING_CSRF_TOKEN_EXCEPTION)))
			{
				// retry with a new CSRF token for only one time
				
				HttpClient client = obtainHttpClient(true);
				// The obtainHttpClient(true) call just above keeps the existing client, fetches a
				// new token under the write lock and re-runs authenticate before the token is read
				// here.
				String newCsrfToken = getCsrfToken();

				if (!StringUtils.isNullOrEmpty(newCsrfToken))
				{
					request.setHeader(CSRF_TOKEN_HEADER_NAME, newCsrfToken);

					ClassicHttpResponse newResponse = null;

					try
					{
						newResponse = (ClassicHttpResponse) client.execute(request, httpClientContext);
						// The retried request goes through the same checks, so a second failure
						// throws instead of retrying again.
						return checkResponseStatus(request, newResponse, request.getMethod(), false);
					}
					finally{
						if(newResponse instanceof CloseableHttpResponse){
							newResponse.close();
						}
					}
				}
				else
				{
					// The token refetch returned nothing, so the original 403 is reported without
					// a retry.
					handleError(false, responseMessage, operation, " operation failed due to a " + HttpStatus.SC_FORBIDDEN + " access denied error caused by missing CSRF token");
				}
			}
			else
			{
				handleError(false, responseMessage, operation, " operation failed due to a " + HttpStatus.SC_FORBIDDEN + " access denied error");
			}
		}
		else if (status == HttpStatus.SC_UNAUTHORIZED)
		{
			// Only a 401 counts as a login failure; it surfaces as FailedLoginException.
			handleError(true, responseMessage, operation, " operation failed due to a " + HttpStatus.SC_UNAUTHORIZED + " unauthorized error");
		}
		else if (status == HttpStatus.SC_BAD_REQUEST)
		{
			handleError(false, responseMessage, operation, " operation failed due to a " + HttpStatus.SC_BAD_REQUEST + " bad request error");
		}
		else if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES)
		{
			handleError(false, responseMessage, operation, " operation failed");
		}
		
		return responseMessage;
	}

	/**
	 * A fresh builder is made each time a client is created; obtainHttpClient adds credentials
	 * before calling build.
	 */
	private HttpClientBuilder configureHttpClientBuilder() throws Exception
	{
		// setup the request parameters
		RequestConfig defaultRequestConfig = setupRequestConfigParameter();
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		httpClientBuilder.setDefaultRequestConfig(defaultRequestConfig);

		// setup the connection manager
		
		PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create();

		if (maxConnectionsPerRoute > 0)
			connectionManagerBuilder.setMaxConnPerRoute(maxConnectionsPerRoute);

		if (maxConnectionsTotal > 0)
			connectionManagerBuilder.setMaxConnTotal(maxConnectionsTotal);

		// Applies only to https. The trust strategy accepts every certificate chain and the
		// hostname verifier accepts every name, so connections to self-signed or mismatched
		// certificates go through.
		if (trustAllCertificates && "https".equalsIgnoreCase(protocol))
		{
			SSLContextBuilder sslContextBuilder = SSLContexts.custom();
			sslContextBuilder.loadTrustMaterial(null, new TrustStrategy() {
				public boolean isTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
					return true;
				}
			});
			SSLContext sslContext = sslContextBuilder.build();
			HostnameVerifier hostNameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession sslSession) {
					return true;
				}
			};
			SSLConnectionSocketFactory sslConnectionSocketFactory = SSLConnectionSocketFactoryBuilder.create()
					.setSslContext(sslContext)
					.setHostnameVerifier(hostNameVerifier)
					.build();

			connectionManagerBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
		}

		httpClientBuilder.setConnectionManager(connectionManagerBuilder.build());

		// Requests go through whatever proxy the JVM's default ProxySelector picks for the target.
		httpClientBuilder.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));

		if (followPostRedirects)
		{
			// LaxRedirectStrategy is installed only when followPostRedirects is set; otherwise the
			// builder's default redirect handling applies.
			httpClientBuilder.setRedirectStrategy(new LaxRedirectStrategy());
		}
		
		// Each built client gets its own cookie store, so session cookies last only until
		// disconnect drops that client.
		httpClientBuilder.setDefaultCookieStore(new BasicCookieStore());

		if (evictExpiredConnections)
		{
			httpClientBuilder.evictExpiredConnections();
		}

		if (evictIdleConnections)
		{
			// connectionsMaxIdleTime is read as milliseconds here.
			httpClientBuilder.evictIdleConnections(TimeValue.of(connectionsMaxIdleTime, TimeUnit.MILLISECONDS));
		}

		return httpClientBuilder;
	}

	/**
	 * Drops the client first, so the next request rebuilds it. A 401 becomes a
	 * FailedLoginException and anything else a plain Exception. Each carries the operation, the
	 * message and the body, is stored in connectionError, and is thrown.
	 */
	private void handleError(boolean is401ErrorCode, String responseMessage, String operation, String customMessage) throws Exception
	{		
		if (logger.isDebugEnabled())
			logger.debug(responseMessage);
		
		// disconnect takes the write lock itself, so it has to run before the lock is taken below.
		disconnect();

		Lock writeLock = httpClientLock.writeLock();

		if (is401ErrorCode)
				{
			FailedLoginException e = new FailedLoginException(operation + customMessage + "\n" + responseMessage);
			writeLock.lock();
			try
			{
				connectionError = e;
			}
			finally
			{
				writeLock.unlock();
			}
			
			throw e;
				}
		
		Exception e = new Exception(operation + customMessage + "\n" + responseMessage);
		writeLock.lock();
		try
		{
			connectionError = e;
		}
		finally
		{
			writeLock.unlock();
		}
		
			throw e;
		}

	/**
	 * Primes a preemptive scheme for the target host so the first request already carries
	 * credentials. It then replaces httpClientContext with a new context holding that cache, the
	 * preferred scheme order and a registry of four scheme factories. obtainHttpClient calls it
	 * only for a scheme other than None with a non-blank login.
	 */
	private void setupAuthenticationCache() throws NoSuchAlgorithmException
	{
		AuthCache authCache = new BasicAuthCache();
		AuthScheme authScheme = null;
		
		switch (authenticationScheme)
		{
		case Digest:
			DigestScheme digestAuth = new DigestScheme();
			// The nonce comes from calculateNonce, and the realm is the property internalInit
			// required for Digest.
			digestAuth.initPreemptive(new UsernamePasswordCredentials(login, password.toCharArray()), calculateNonce(), realm);
	
			authScheme = digestAuth;
			break;
			
		case NTLM:
			// NTLM gets no preemptive credentials; its handshake uses the NTCredentials that
			// obtainHttpClient puts in the credentials provider.
			authScheme = new NTLMScheme();
			break;
			
		// Basic is also the fallback branch; None never reaches this method.
		case Basic:
		default:
			BasicScheme basicScheme = new ThreadSafeBasicScheme();
			basicScheme.initPreemptive(new UsernamePasswordCredentials(login, password.toCharArray()));
			
			authScheme = basicScheme;
			break;
		}
		
		// Uses the same bracketed IPv6 form as the auth scope and the base URL.
		HttpHost httpHost = !ipV6Literal ? 
				new HttpHost(protocol, host, port) : 
				new HttpHost(protocol, "[" + host + "]", port);
		
		// The cache is keyed by protocol, host and port, so the preemptive scheme applies to that
		// target only.
		authCache.put(httpHost, authScheme);

		// Add AuthCache to the execution context
		httpClientContext = HttpClientContext.create();
		httpClientContext.setAuthCache(authCache);
		
		// Use a fixed order of preferred authentication schemes, over the client's timeouts and cookie spec
		httpClientContext.setRequestConfig(RequestConfig.copy(setupRequestConfigParameter())
				.setTargetPreferredAuthSchemes(Arrays.asList("Bearer", "Digest", "NTLM", "Basic"))
				.build());
		
		// These registered names match the preferred-scheme list above.
		httpClientContext.setAuthSchemeRegistry(RegistryBuilder.<AuthSchemeFactory>create()
				.register("Basic", BasicSchemeFactory.INSTANCE)
				.register("NTLM", NTLMSchemeFactory.INSTANCE)
				.register("Digest", DigestSchemeFactory.INSTANCE)
				.register("Bearer", BearerSchemeFactory.INSTANCE)
				.build());
	}

	private RequestConfig setupRequestConfigParameter()
	{
		// The same timeout is applied to the response, the connect and the pool lease. This config
		// is installed on the builder and also copied into the context.
		return RequestConfig.custom()
					.setResponseTimeout(timeout, TimeUnit.MILLISECONDS)
					.setConnectTimeout(timeout, TimeUnit.MILLISECONDS)
					.setConnectionRequestTimeout(timeout, TimeUnit.MILLISECONDS)
					.setCookieSpec("relaxed") // don't want this one too strict, thank you
					.build();
	}

	String buildRequestUrl(String uri) throws Exception
	{
		if (StringUtils.isNullOrEmpty(uri))
			return baseRequestUrl;
		
		if (uri.indexOf("://") > 0)
		{
			return uri;
		}
		
		if (baseRequestUrl.endsWith("/"))
			return baseRequestUrl + uri;
		else
			return baseRequestUrl + "/" + uri;
	}
	
	HttpContext getHttpContext()
	{
		// Null until setupAuthenticationCache has run.
		return httpClientContext;
	}
	
	String getCsrfToken()
	{
		// Returns null whenever CSRF protection is off, whatever token is stored.
		if (enableCsrfProtection)
		{
			Lock readLock = httpClientLock.readLock();
			readLock.lock();
			try
			{
				return csrfToken;
			}
			finally
			{
				readLock.unlock();
			}
		}
		
		return null;
	}

	/**
	 * Without shouldAuthenticate, an existing client is returned under the read lock alone.
	 * Otherwise, or when no client exists, the write lock is taken to build a missing client and
	 * refresh the CSRF token. authenticate then runs after that lock is released, and the
	 * timestamp is set last. Any exception drops the client, is recorded as connectionError and is
	 * rethrown.
	 */
	HttpClient obtainHttpClient(boolean shouldAuthenticate) throws Exception
	{
		if (!isInitialized())
			throw new IllegalStateException("Cannot use HttpCommunicator class before calling init()");

		if (!shouldAuthenticate)
		{
			Lock readLock = httpClientLock.readLock();

			// if we already have an HttpClient instance set up, simply return it
			readLock.lock();

			try
			{
				if (httpClient != null)
				{
					return httpClient;
				}
			}
			finally
			{
				readLock.unlock();
			}
		}

		try
		{
			Lock writeLock = httpClientLock.writeLock();
			HttpClient client = null;

			writeLock.lock();
			try
			{
				connectionError = null;

				// Another thread may have built the client between releasing the read lock and
				// taking the write lock, so null is checked again here.
				if (httpClient == null)
				{
					HttpClientBuilder httpClientBuilder = configureHttpClientBuilder();

					// setup credentials
					if (authenticationScheme != AuthenticationScheme.None && !StringUtils.isNullOrEmpty(login, true))
					{
						// Credentials are installed only for a scheme other than None and a
						// non-blank login.
						BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

						AuthScope authScope = !ipV6Literal ? new AuthScope(host, port) : new AuthScope("[" + host + "]", port);

						if (authenticationScheme != AuthenticationScheme.NTLM)
							credentialsProvider.setCredentials(authScope,
									new UsernamePasswordCredentials(login, password.toCharArray()));
						else
						{
							// DOMAIN\\user form carries the NTLM domain
							int ind = login.indexOf('\\');

							if (ind > 0)
								credentialsProvider.setCredentials(authScope, new NTCredentials(login.substring(ind + 1),
										password.toCharArray(), null, login.substring(0, ind)));
							else
								credentialsProvider
										.setCredentials(authScope, new NTCredentials(login, password.toCharArray(), null, null));
						}

						httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

						// Also replaces httpClientContext, which every later request passes to
						// execute.
						setupAuthenticationCache();
					}

					client = httpClient = httpClientBuilder.build();
				}
				else
				{
					client = httpClient;
				}

				// The token is fetched whenever this path runs, also for an existing client, so
				// obtainHttpClient(true) always refreshes it.
				if (enableCsrfProtection)
				{
					csrfToken = retrieveCsrfToken(client);
				}
			}
			finally
			{
				writeLock.unlock();
			}

			// free to authenticate without holding a lock
			if (shouldAuthenticate)
			{
				// Runs outside the lock, so requests from other threads are not held up while the
				// subclass logs in.
				authenticate();
			}

			// record the time of the successful connection under the write lock
			writeLock.lock();
			try
			{
				timestamp = System.currentTimeMillis();
			}
			finally
			{
				writeLock.unlock();
			}

			return client;
		}
		catch (Exception e)
		{
			// The half-built or failed client is dropped, so the next call starts over from a
			// fresh client.
			disconnect();

			// if we catch an exception we need to notify any contenders that we failed
			Lock writeLock = httpClientLock.writeLock();
			writeLock.lock();
			try
			{
				connectionError = e;
			}
			finally
			{
				writeLock.unlock();
			}

			throw e;
		}
	}
	
	void updateCsrfToken(String newCsrfToken)
	{
		// Called from checkResponseStatus on every response that carries the token header when
		// protection is on.
		Lock writeLock = httpClientLock.writeLock();

		writeLock.lock();
		try
		{
			csrfToken = newCsrfToken;
		}
		finally
		{
			writeLock.unlock();
		}
	}
	
	/**
	 * Sixteen bytes from a SHA1PRNG SecureRandom, formatted by Arrays.toString as a bracketed,
	 * comma-separated list of signed byte values.
	 */
	private static String calculateNonce() throws NoSuchAlgorithmException
	{
		byte[] nonce = new byte[16];
		Random rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(nonce);

		return Arrays.toString(nonce);
	}

	/**
	 * Decodes with the charset of the given reader; checkResponseStatus passes one built without
	 * an explicit charset, so the platform default applies. readLine strips line terminators and
	 * the lines are concatenated, so line breaks are not kept.
	 */
	private static String readHttpResponse(InputStreamReader inputStreamReader) throws Exception
	{
		StringBuilder responseString = new StringBuilder();

		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line;

		while ((line = reader.readLine()) != null)
		{
			responseString.append(line);
		}

		return responseString.toString();
	}
}
