package dalveza.portfolio.util;

import dalveza.portfolio.server.dto.FaultCode;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Utilities for making synchronous HTTP requests.
 */
public class HttpUtils
{
	/**
	 * Base class for handling the results of a synchronous HTTP request.
	 */
	public static class ResponseHandler
	{
		/**
		 * HTTP status code.
		 */
		public int httpStatus = -1;
		
		/**
		 * Override this method to read the HTTP response data.
		 * @param response The HTTP response object as given to us by the HTTP client.
		 */
		public void handleResponse(HttpResponse response) throws Exception {
			// Read the http status first
			httpStatus = response.getStatusLine().getStatusCode();
		}
	
		/**
		 * The -1 default shows in the text when no response was handled.
		 */
		@Override
		public String toString() {
			return "httpStatus="+httpStatus;
		}
	}

	/**
	 * Handles the result of an HTTP request by reading the response into a String.
	 */
	public static class TextResponseHandler extends ResponseHandler
	{
		/**
		 * The text read from the http response body.
		 */
		public String textResponse = null;
		
		@Override
		public void handleResponse(HttpResponse response) throws Exception {
			// The status is read before the body so it is set even if reading the body throws.
			super.handleResponse(response);
			
			// Read the text response, if present
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				// EntityUtils.toString consumes the whole body, so the text must be read here,
				// before the response is closed in executeRequest.
				textResponse = EntityUtils.toString(entity, "UTF-8");
			}
		}
	
		@Override
		public String toString() {
			return "httpStatus="+httpStatus+", textResponse="+textResponse;
		}
	}
	
	/**
	 * Convenience method to check for a success HTTP status code.
	 * 
	 * @param httpStatus
	 * @return True if the request was successful based on the HTTP response status.
	 */
	public static boolean isSuccess(int httpStatus) {
		// Only 2xx counts as success; 3xx redirects and the -1 default both return false.
		return (httpStatus >= 200 && httpStatus < 300);
	}
	
	/**
	 * Execute the given request and populates the response handler with the result.
	 * @param request
	 * @param handler
	 * @throws Exception
	 */
	public static void executeRequest(HttpUriRequest request, ResponseHandler handler) throws Exception {
		// A new client is created and closed on every call, so no connections are reused between
		// requests.
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				// The handler must read everything it needs here; the response and client are
				// closed as soon as it returns or throws.
				handler.handleResponse(response);
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
	
	/**
	 * Converts a portfolio server FaultCode to an HTTP status code.
	 * @param fc
	 * @return the matching HTTP status, 500 if there is none.
	 */
	public static int faultCodeToHttpStatus(FaultCode fc) {
		// A null fault code maps to 500, the same as any unmapped code.
		if(fc == null) {
			return 500;
		} else {
			switch (fc) {
			case FileNotFound:
			case ItemNotFound:
			case InvalidPath:
				return 404;
				
			case InvalidCredentials:
				return 401;
				
			case InsufficientPrivileges:
			case NotAllowed:
				return 403;
				
			case DuplicateItem:
			case DuplicateFile:
			case ContainsExistingFolder:
				return 409;
				
			case InvalidCharacterEncoding:
			case InvalidParameters:
				return 400;
				
			case UnsupportedType:
				return 406;
				
			// Any fault code not listed here, including ones added later, falls back to 500.
			default:
				return 500;
			}
		}
	}
}
