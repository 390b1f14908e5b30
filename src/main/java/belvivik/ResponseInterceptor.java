package belvivik;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks a gzip-encoded response body through GzipDecompressingEntity before it is read.
 */
class ResponseInterceptor implements HttpResponseInterceptor {
	final AnalyticsHttpClient client;

	ResponseInterceptor(AnalyticsHttpClient client) {
		this.client = client;
	}

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			Header encoding = entity.getContentEncoding();
			if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
				response.setEntity(new AnalyticsHttpClient.GzipDecompressingEntity(entity));
			}
		}
	}
}
