package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.api.common.error.NotModifiedException;
import com.miverio.symphony.api.dal.error.CommandFailureException;
import com.miverio.symphony.api.dal.error.ResourceNotReachableException;
import com.miverio.symphony.dal.util.JsonUtils;
import com.miverio.symphony.dal.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.zip.GZIPOutputStream;

import javax.security.auth.login.FailedLoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Base class for REST API communicators
 */
public abstract class RestCommunicator extends HttpCommunicator {
	/**
	 * Resource descriptor class for passing resource-like data, with a custom filename
	 */
	public static class FileResource extends ByteArrayResource {
		/** Resource file name */
		private final String name;

		/**
		 * Create a new instance
		 *
		 * @param name file name to use
		 * @param body resource data
		 */
		public FileResource(String name, byte[] body) {
			super(body);
			this.name = name;
		}

		/**
		 * ByteArrayResource reports no file name, so this override supplies the name used for the
		 * uploaded part.
		 */
		@Override
		public String getFilename() {
			return name;
		}
	}

	/**
	 * Applies gzip compression to outgoing request data
	 *
	 */
	public static class GzipHttpRequestInterceptor implements ClientHttpRequestInterceptor {

		/** Component logger */
		private final Log logger = LogFactory.getLog(getClass());

		/** Minimum size of data to be processed for compression. */
		private int compressionMinSize;

		@Override
		public ClientHttpResponse intercept(HttpRequest request, byte body[], ClientHttpRequestExecution execution) throws IOException {
			HttpHeaders headers = request.getHeaders();
			if (null != headers) {
				List<String> values = headers.get("Content-Encoding");
				if (null != values && values.contains("gzip")) {
					// With the default minimum of 0, every non-null body is compressed, including
					// an empty one. A null body always takes the branch that removes the header.
					if (null != body && body.length >= compressionMinSize) {
						byte[] compressedBody;
						/** Use ByteArrayOutputStream which grows on demand */
						try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream(body.length)) {
							// The inner stream must be closed before toByteArray is read. Closing
							// writes the gzip trailer, which flush alone does not, so reading
							// earlier would give a truncated stream.
							try (GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream)) {
								gzipStream.write(body);
								gzipStream.flush();
							}
							compressedBody = byteStream.toByteArray();
						}
						if (logger.isDebugEnabled()) {
							logger.debug("Applied gzip compression to request: " + request.getURI() + ". Body size before compression: " + body.length + ", after compression: " + compressedBody.length);
						}
						// The header still says gzip here, matching the compressed body.
						return execution.execute(request, compressedBody);
					} else {
						/** No need to do compression for small body size. Clean up the header. */
						headers.remove("Content-Encoding");

						/** Don't forget to put any unknown header values back. */
						if (values.size() > 1) {
							for (String value : values) {
								if (!value.equals("gzip")) {
									headers.add("Content-Encoding", value);
								}
							}
						}

						if (logger.isDebugEnabled()) {
							logger.debug("Removed gzip compression header from request: " + request.getURI() + ". Body size: " + (null != body ? body.length : 0) + ", min required body size for compression: " + compressionMinSize);
						}
					}
				}
			}
			// Requests without a gzip Content-Encoding pass through unchanged.
			return execution.execute(request, body);
		}

		/**
		 * Minimum size of data to be processed for compression.
		 *
		 * @param compressionMinSize the size to be set
		 */
		public void setCompressionMinSize(int compressionMinSize) {
			this.compressionMinSize = compressionMinSize;
		}
	}

	/**
	 * {@link HttpComponentsClientHttpRequestFactory} which uses {@link HttpClient}, created on a basis of default
	 * {@link HttpClient} configured by {@link HttpCommunicator}
	 *
	 */
	static class RestClientRequestFactory extends HttpComponentsClientHttpRequestFactory {
		/** Cached HTTP context, since this request factory shares the same connection to server */
		private final HttpContext httpContext;

		/**
		 * Create a new instance
		 *
		 * @param httpClient            configured client
		 * @param httpContext           HTTP context used to share data between HTTP calls on one host
		 */
		RestClientRequestFactory(HttpClient httpClient, HttpContext httpContext) {
			super(httpClient);
			this.httpContext = httpContext;
		}

		@Override
		protected HttpContext createHttpContext(HttpMethod httpMethod, URI uri) {
			// The same context is returned for every request, whatever the method and URI. State
			// kept in it, such as cookies or authentication, is therefore shared by all calls of
			// this communicator.
			return httpContext;
		}
	}

	private static <Response> Response ensureRawString(Response response) throws Exception {
		if (null != response && response instanceof String) {
			String responseString = (String) response;
			// Only a string both starting and ending with a double quote is unwrapped. For
			// example, "OK" with its quotes becomes OK. Anything else, including null and
			// non-String values, is returned unchanged.
			if (responseString.startsWith("\"") && responseString.endsWith("\"")) {
				/** Endpoint misbehaves and returns string value wrapped with double quotes:
				 * "OK"
				 * while it should just return:
				 * OK
				 * So parse this JSON string as String type and return raw response */
				@SuppressWarnings("unchecked")
				Response rawString = (Response) JsonUtils.parseJsonString(String.class.getName(), responseString);
				return rawString;
			}
		}
		return response;
	}

	/**
	 * Checks if CSRF protection is needed for specified HTTP method
	 *
	 * @param method HTTP method
	 * @return true if CSRF protection is needed, false otherwise
	 */
	private static boolean needsCsrfProtection(HttpMethod method) {
		// Only state-changing methods carry and check a CSRF token; GET and the rest are left out.
		switch (method.name()) {
			case "POST":
			case "PUT":
			case "PATCH":
			case "DELETE":
				return true;

			default:
				/** Exclude other methods from automatic CSRF protection */
				return false;
		}
	}

	/**
	 * Validates HTTP response status
	 *
	 * @param responseStatus response status value to be validated
	 * @throws Exception if any error occurs
	 */
	private static void validateResponseStatus(HttpStatus responseStatus) throws Exception {
		switch (responseStatus) {
			case NOT_MODIFIED:
				throw new NotModifiedException("Received 304 (Not Modified) reponse");

			/** TODO: Add other response statuses to be validated here */
			case OK:
			default:
				break;
		}
	}

	/** Enable content compression */
	private boolean enableCompression;

	/** Compression min size */
	private int compressionMinSize;

	/** REST template */
	private RestTemplate restTemplate;

	/** Ctor */
	public RestCommunicator() {
		// This value is used both as Accept on every request and as Content-Type for plain bodies.
		setContentType("application/json");
	}

	/**
	 * Enable request content compression
	 *
	 * @param enableCompression true to enable compression, false otherwise
	 */
	public void setEnableCompression(boolean enableCompression) {
		this.enableCompression = enableCompression;
	}

	/**
	 * Minimum size of data to be processed for compression.
	 *
	 * @param compressionMinSize the size to be set
	 */
	public void setCompressionMinSize(int compressionMinSize) {
		this.compressionMinSize = compressionMinSize;
	}

	@Override
	public void disconnect() throws Exception {

		// The template is cleared under the write lock before the base disconnect, so the next
		// obtainRestTemplate builds a new one around a fresh client.
		Lock writeLock = httpClientLock.writeLock();
		writeLock.lock();
		try {
			restTemplate = null;
		} finally {
			writeLock.unlock();
		}

		super.disconnect();
	}

	/**
	 * Issues DELETE request with specified URL
	 *
	 * @param uri          URI to request
	 * @throws Exception if any error occurs
	 */
	protected void doDelete(String uri) throws Exception {
		performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.DELETE, createRestRequest(HttpMethod.DELETE, uri), null, null, isEnableCsrfProtection());
	}

	/**
	 * Issues DELETE request with specified URL
	 *
	 * @param uri          URI to request
	 * @param data 		   data to send
	 * @throws Exception if any error occurs
	 */
	protected <Request> void doDelete(String uri, Request data) throws Exception {
		performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.DELETE, createRestRequest(HttpMethod.DELETE, uri, data), null, null, isEnableCsrfProtection());
	}

	@Override
	public String doGet(String uri) throws Exception {
		return doGet(uri, String.class);
	}

	/**
	 * Issues GET request with specified URL
	 *
	 * @param <Response> The response type
	 * @param uri                 URI to request
	 * @param responseClass       contained in the response
	 * 
	 * @return Response of an arbitrary type
	 * 
	 * @throws Exception if any error occurs
	 */
	protected <Response> Response doGet(String uri, Class<Response> responseClass) throws Exception {
		// GET passes false, so a 403 on a GET is never retried with a new CSRF token.
		ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.GET, createRestRequest(HttpMethod.GET, uri), responseClass, null, false);
		Response responseBody = response.getBody();

		// Quote unwrapping applies only when a plain String body was requested.
		if (null != responseClass && responseClass.equals(String.class)) {
			responseBody = ensureRawString(responseBody);
		}
		return responseBody;
	}

	/**
	 * Issues GET request with specified URL and response type
	 *
	 * @param <Response>                     The response type
	 * @param uri                            URI to request
	 * @param parameterizedResponseClass     interface object containing the type information of the item contained in the response
	 * @return Response of an arbitrary type
	 * @throws Exception if any error occurs
	 */
	protected <Response> Response doGet(String uri, ParameterizedTypeReference<Response> parameterizedResponseClass) throws Exception {
		ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.GET, createRestRequest(HttpMethod.GET, uri), null, parameterizedResponseClass, false);
		return response.getBody();
	}

	/**
	 * Issues PATCH request with specified URL
	 *
	 * @param uri          URI to request
	 * @param data         request data
	 *
	 * @return response string
	 * 
	 * @throws Exception if any error occurs
	 */
	protected String doPatch(String uri, String data) throws Exception {
		return doPatch(uri, data, String.class);
	}

	/**
	 * Issues PATCH request with specified URL
	 *
	 * @param <Request>    Request data type
	 * @param <Response>   The response type
	 * @param uri          URI to request
	 * @param data         request data
	 * @param responseClass     returned in the response
	 * 
	 *
	 * @throws Exception if any error occurs
	 * 
	 */
	protected <Request, Response> Response doPatch(String uri, Request data, Class<Response> responseClass) throws Exception {
		ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.PATCH, createRestRequest(HttpMethod.PATCH, uri, data), responseClass, null, isEnableCsrfProtection());
		Response responseBody = response.getBody();

		if (null != responseClass && responseClass.equals(String.class)) {
			responseBody = ensureRawString(responseBody);
		}
		return responseBody;
	}

	/**
	 * Issues PATCH request with specified URL
	 *
	 * @param <Request>                     Request data type
	 * @param <Response>                    The response type
	 * @param uri                           URI to request
	 * @param data                          request data
	 * @param parameterizedResponseClass    interface object containing the type information for the generic response object
	 *
	 * @throws Exception if any error occurs
	 */
	protected <Request, Response> Response doPatch(String uri, Request data, ParameterizedTypeReference<Response> parameterizedResponseClass) throws Exception {
		ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.PATCH, createRestRequest(HttpMethod.PATCH, uri, data), null, parameterizedResponseClass, isEnableCsrfProtection());
		return response.getBody();
	}

	@Override
    public String doPost(String uri, String data) throws Exception {
        return doPost(uri, data, String.class);
    }

    /**
     * Issues POST request with specified URL
     *
     * @param <Request> Request data type
     * @param <Response> The response type
     * @param uri URI to request
     * @param data request data
     * @param responseClass returned in the response
     *
     * @return Response body
     *
     * @throws Exception if any error occurs
     */
    protected <Request, Response> Response doPost(String uri, Request data, Class<Response> responseClass) throws Exception {
        ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.POST, createRestRequest(HttpMethod.POST, uri, data), responseClass, null, isEnableCsrfProtection());
        Response responseBody = response.getBody();

        if (null != responseClass && responseClass.equals(String.class)) {
            responseBody = ensureRawString(responseBody);
        }
        return responseBody;
    }

    /**
     * Issues POST request with specified URL
     *
     * @param <Request> Request data type
     * @param <Response> The response type
     * @param uri URI to request
     * @param data request data
     * @param parameterizedResponseClass interface object containing the type information for the generic response object
     *
     * @return Response body
     *
     * @throws Exception if an error occurs
     */
    protected <Request, Response> Response doPost(String uri, Request data, ParameterizedTypeReference<Response> parameterizedResponseClass) throws Exception {
        ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.POST, createRestRequest(HttpMethod.POST, uri, data), null, parameterizedResponseClass, isEnableCsrfProtection());
        return response.getBody();
    }

	/**
	 * Issues POST request with specified URL and data
	 *
	 * @param <Request> Request data type
	 * @param uri      URI to request
	 * @param data     request data
	 *
	 * @return response entity
	 * 
	 * @throws Exception if any error occurs
	 */
	protected <Request> ResponseEntity<?> doPost(String uri, Request data) throws Exception {
		return performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.POST, createRestRequest(HttpMethod.POST, uri, data), null, null, isEnableCsrfProtection());
	}

	/**
	 * Issues PUT request with specified URL and data
	 *
	 * @param <Request> Request data type
	 * @param uri URI to request
	 * @param data request data
	 *
	 * @return response location
	 * 
	 * @throws Exception if any error occurs
	 */
	protected <Request> String doPut(String uri, Request data) throws Exception {
		ResponseEntity<?> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.PUT, createRestRequest(HttpMethod.PUT, uri, data), null, null, isEnableCsrfProtection());
		HttpHeaders responseHeaders = response.getHeaders();

		if (null != responseHeaders) {
			URI location = responseHeaders.getLocation();
			if (null != location) {
				// Only the path of the Location header is returned, without scheme, host or query.
				// Null means no Location was sent.
				return location.getPath();
			}
		}

		return null;
	}

	/**
	 * Issues PUT request with specified URL and data
	 *
	 * @param <Request> Request data type
	 * @param <Response> The response type
	 * @param uri URI to request
	 * @param data request data
	 * @param responseClass returned in the response
	 *
	 * @return Response body
	 * 
	 * @throws Exception if any error occurs
	 */
	protected <Request, Response> Response doPut(String uri, Request data, Class<Response> responseClass) throws Exception {
		ResponseEntity<Response> response = performRestCall(obtainRestTemplate(), buildRequestUrl(uri), HttpMethod.PUT, createRestRequest(HttpMethod.PUT, uri, data), responseClass, null, isEnableCsrfProtection());
		Response responseBody = response.getBody();
		if (null != responseClass && responseClass.equals(String.class)) {
			responseBody = ensureRawString(responseBody);
		}
		return responseBody;
	}


	/**
	 * Issues request using the specified request parameters, <b>users take responsibility to provide correct parameters</b>
	 *
	 * @param <Request> Request data type
	 * @param <Response> The response type
	 * @param uri URI to request
	 * @param method HTTP method
	 * @param headers headers to put into request
	 * @param data request data (optional)
	 * @param responseClass returned in the response
	 * 
	 * @return Response entity
	 * 
	 * @throws Exception if any error occurs
	 */
	protected <Request, Response> ResponseEntity<Response> doRequest(String uri, HttpMethod method, HttpHeaders headers, Request data, Class<Response> responseClass) throws Exception {
		// Without data, no Content-Type header is set; only Accept is.
		HttpEntity<?> request = (null != data) ? createRestRequest(method, uri, data) : createRestRequest(method, uri);
		if (null != headers && !headers.isEmpty()) {
			// An entity's headers are read-only, so the given headers go into a new entity over a copy of them.
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.putAll(request.getHeaders());
			requestHeaders.putAll(headers);
			request = new HttpEntity<>(request.getBody(), requestHeaders);
		}
		// Only POST, PUT, PATCH and DELETE can be retried after a CSRF failure. Other methods
		// never receive the token either.
		return performRestCall(obtainRestTemplate(), buildRequestUrl(uri), method, request, responseClass, null, isEnableCsrfProtection() && needsCsrfProtection(method));
	}

	/**
	 * Initializes REST client
	 *
	 * @param shouldAuthenticate whether the client should authenticate
	 * 
	 * @return {@link HttpClient} to be used for HTTP communication
	 * 
	 * @throws Exception if any error occurs
	 */
	@Override
	protected HttpClient obtainHttpClient(boolean shouldAuthenticate) throws Exception {
		// The base client is obtained before taking the write lock. Each call then replaces the
		// cached template, so it always wraps the client just returned.
		HttpClient client = super.obtainHttpClient(shouldAuthenticate);
		Lock writeLock = httpClientLock.writeLock();
		writeLock.lock();
		try {
			restTemplate = new RestTemplate(new RestClientRequestFactory(client, getHttpContext()));
			if (enableCompression) {
				List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(1);
				GzipHttpRequestInterceptor interceptor = new GzipHttpRequestInterceptor();
				// Non-positive values leave the interceptor at its default of 0, so all bodies
				// with the gzip header get compressed.
				if (compressionMinSize > 0) {
					interceptor.setCompressionMinSize(compressionMinSize);
				}
				interceptors.add(interceptor);
				restTemplate.setInterceptors(interceptors);
			}
		} finally {
			writeLock.unlock();
		}
		return client;
	}

	/**
	 * Returns {@link RestTemplate} used by this communicator
	 *
	 * @return RestTemplate instance used by this communicator
	 * @throws Exception if any error occurs
	 */
	protected RestTemplate obtainRestTemplate() throws Exception {
		Lock readLock = httpClientLock.readLock();
		readLock.lock();
		try {
			// This is the fast path: an existing template is returned under the shared read lock
			// only.
			if (null != restTemplate) {
				return restTemplate;
			}
		} finally {
			readLock.unlock();
		}

		/**
		 * First, ensure the http client initialized obtained, so it doesn't
		 * conflict with write lock below
		 */
		HttpClient client = super.obtainHttpClient(false);

		Lock writeLock = httpClientLock.writeLock();
		writeLock.lock();
		try {
			// Checked again because another thread may have built the template between releasing
			// the read lock and taking the write lock.
			if (null == restTemplate) {
				restTemplate = new RestTemplate(new RestClientRequestFactory(client, getHttpContext()));
				if (enableCompression) {
					List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(1);
					GzipHttpRequestInterceptor interceptor = new GzipHttpRequestInterceptor();
					if (compressionMinSize > 0) {
						interceptor.setCompressionMinSize(compressionMinSize);
					}
					interceptors.add(interceptor);
					restTemplate.setInterceptors(interceptors);
				}
			}
			return restTemplate;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * <p>
	 * Ability to customize HTTP headers
	 * By default - nothing is added
	 * </p>
	 *
	 * @param httpMethod The HTTP method being invoked
	 * @param uri URI to request
	 * @param headers HttpHeaders object instance to use for filling in custom headers
	 * 
	 * @return custom http headers
	 * 
	 * @throws Exception if any error occurred
	 */
	protected HttpHeaders putExtraRequestHeaders(HttpMethod httpMethod, String uri, HttpHeaders headers) throws Exception {
		// Subclasses may add to the given headers or return another map; the result must still be
		// a MultiValueMap of strings.
		return headers;
	}

	/**
	 * Creates a new instance of {@link HttpEntity} with headers
	 *
	 * @param httpMethod    The HTTP method being invoked
	 * @param uri URI to request
	 * @return {@link HttpEntity}
	 * @throws Exception if any error occurs
	 */
	@SuppressWarnings("unchecked")
	private HttpEntity<String> createRestRequest(HttpMethod httpMethod, String uri) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.ACCEPT, getContentType());

		if (needsCsrfProtection(httpMethod)) {
			String token = getCsrfToken();
			// A null or empty token adds no header instead of sending an empty value.
			if (!StringUtils.isNullOrEmpty(token)) {
				headers.set(CSRF_TOKEN_HEADER_NAME, token);
			}
		}

		// Whatever putExtraRequestHeaders returns becomes the request headers, so an override may
		// return a different instance than the one passed in.
		return new HttpEntity<>((MultiValueMap<String, String>) putExtraRequestHeaders(httpMethod, uri, headers));
	}

	/**
	 * Creates a new instance of {@link HttpEntity}
	 *
	 * @param httpMethod    The HTTP method being invoked
	 * @param uri URI to request
	 * @param parameters    request data to send
	 *
	 * @return {@link HttpEntity}
	 */
	@SuppressWarnings("unchecked")
	private <T> HttpEntity<?> createRestRequest(HttpMethod httpMethod, String uri, T parameters) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		String type = getContentType();
		headers.set(HttpHeaders.ACCEPT, type);

		if (needsCsrfProtection(httpMethod)) {
			String token = getCsrfToken();
			if (!StringUtils.isNullOrEmpty(token)) {
				headers.set(CSRF_TOKEN_HEADER_NAME, token);
			}
		}

		// if resource type, additional fields are used
		if (parameters instanceof FileResource) {
			MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
			map.add("file", parameters);
			headers.set(HttpHeaders.CONTENT_TYPE, "multipart/form-data");
			// Returns early so the multipart Content-Type is not overwritten by the plain content
			// type below.
			return new HttpEntity<>(map, (MultiValueMap<String, String>) putExtraRequestHeaders(httpMethod, uri, headers));
		} else if (parameters instanceof MultiValueMap) {
			// A map passed in is treated as ready-made form parts and only gets the multipart
			// content type.
			headers.set(HttpHeaders.CONTENT_TYPE, "multipart/form-data");
		} else {
			headers.set(HttpHeaders.CONTENT_TYPE, type);
		}

		return new HttpEntity<>(parameters, (MultiValueMap<String, String>) putExtraRequestHeaders(httpMethod, uri, headers));
	}

	/**
	 * Performs the specified REST API request and return the response.
	 *
	 * @param <Response> The response type
	 * @param restApi REST API template
	 * @param requestUrl Requested URL
	 * @param httpMethod HTTP method
	 * @param requestEntity Request data
	 * @param responseType HTTP response type returned by the endpoint
	 * @param parameterizedResponseType HTTP response type returned by the endpoint
	 * @param checkCsrf specifies whether CSRF protection needs to check
	 *
	 * @return Endpoint's response
	 *
	 * @throws Exception    if any error occurs
	 */
	private <Response> ResponseEntity<Response> performRestCall(RestTemplate restApi, String requestUrl, HttpMethod httpMethod, HttpEntity<?> requestEntity, Class<Response> responseType,
			ParameterizedTypeReference<Response> parameterizedResponseType, boolean checkCsrf) throws Exception {
		try {
			ResponseEntity<Response> response;

			// A parameterized type takes precedence over responseClass. When both are null, no
			// body is read and the entity holds only status and headers.
			if (null != parameterizedResponseType) {
				response = restApi.exchange(requestUrl, httpMethod, requestEntity, parameterizedResponseType);
			} else {
				response = restApi.exchange(requestUrl, httpMethod, requestEntity, responseType);
			}

			/** Handle management of CSRF token */
			if (isEnableCsrfProtection()) {
				HttpHeaders responseHeaders = response.getHeaders();
				if (null != responseHeaders) {
					String csrfTokenHeaderValue = responseHeaders.getFirst(CSRF_TOKEN_HEADER_NAME);
					if (null != csrfTokenHeaderValue) {
						updateCsrfToken(csrfTokenHeaderValue);
					}
				}
			}

			// A 304 comes back as a normal response, not as an HttpStatusCodeException, so it is
			// turned into an exception here. That exception is then rethrown unchanged by the
			// catch below.
			validateResponseStatus(HttpStatus.valueOf(response.getStatusCode().value()));

			return response;

		} catch (Exception e) {
			boolean shouldDisconnect = false;
			try {
				if (e instanceof ResourceAccessException) {
					// Falls back to the host name only when no request URL is known.
					throw new ResourceNotReachableException(null != requestUrl ? "Cannot reach resource at " + requestUrl : "Cannot reach " + host, e);
				} else if (e instanceof HttpStatusCodeException) {
					HttpStatusCodeException httpStatusCodeException = (HttpStatusCodeException) e;

					HttpStatusCode status = httpStatusCodeException.getStatusCode();

					if (HttpStatus.UNAUTHORIZED == status) {
						FailedLoginException error = new FailedLoginException("Invalid authentication credentials for " + requestUrl);
						error.initCause(e);
						shouldDisconnect = true;
						throw error;
					} else if (HttpStatus.FORBIDDEN == status && checkCsrf) {
						String responseMessage = httpStatusCodeException.getResponseBodyAsString();
						if (responseMessage.contains(INVALID_CSRF_TOKEN_EXCEPTION)
								|| responseMessage.contains(MISSING_CSRF_TOKEN_EXCEPTION)) {

							/** Reauthenticate since CSFR protection is enabled. Here this will obtain fresh CSRF token. */
							obtainHttpClient(true);

							// The token is read only after reauthentication has refreshed it. If
							// it is still null or empty, no retry happens and the 403 falls
							// through to the CommandFailureException below.
							String newCsrfToken = getCsrfToken();
							if (!StringUtils.isNullOrEmpty(newCsrfToken)) {
								/** Fill the new CSRF token in request headers */
								HttpHeaders newHeaders = new HttpHeaders();
								// The original entity is left as it is. A new entity gets a copy
								// of its headers and body, with the fresh token replacing any old
								// X-CSRF-TOKEN value.
								newHeaders.putAll(requestEntity.getHeaders());
								newHeaders.set(CSRF_TOKEN_HEADER_NAME, newCsrfToken);
								HttpEntity<?> newRequestEntity = new HttpEntity<>(requestEntity.getBody(), newHeaders);

								/** Now perform the request one more time with correct tokens */
								RestTemplate newRestTemplate = obtainRestTemplate();
								// The retry passes false for the CSRF check, so a second 403 from
								// the retried request becomes a CommandFailureException instead of
								// another reauthentication. This limits the recursion to one
								// retry.
								return performRestCall(newRestTemplate, requestUrl, httpMethod, newRequestEntity, responseType, parameterizedResponseType,
										/* This is extra safety for the case when CSRF token also missing in the new response */ false);
							}
						}
					}

					// Every other error status ends here with the response body and numeric
					// status. This includes 403 without the CSRF markers, 403 when checkCsrf is
					// false, and 403 when no new token could be obtained.
					throw new CommandFailureException(host, requestUrl, httpStatusCodeException.getResponseBodyAsString(), status.value(), e);
				}

				// Exceptions that are neither access nor status errors are rethrown as they are.
				throw e;
			} finally {
				// The disconnect runs in finally, only for 401, after the FailedLoginException is
				// already on its way out. A failing disconnect is swallowed so that the login
				// error, not the disconnect error, reaches the caller.
				if (shouldDisconnect) {
					try {
						disconnect();
					} catch (Exception se) {
						// ignore
					}
				}
			}
		}
	}
}
