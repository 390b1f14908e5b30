/*
 * Callback given to HttpClient.execute that copies one response into the owning HttpRequestTask's
 * package fields. It returns nothing itself; deliverResult later reads those fields on the main
 * thread.
 */
package belvivik;

import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class RequestResponseHandler implements ResponseHandler<Object>
{
    final HttpRequestTask owner;

    RequestResponseHandler(HttpRequestTask owner)
    {
        this.owner = owner;
    }

    @Override
    public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException
    {
        HttpEntity            entity;

        entity = response.getEntity();

        // Set before reading the entity, so a response without a body delivers an empty array
        // instead of null.
        owner.responseBytes    = new byte[0];
        owner.statusCode       = response.getStatusLine().getStatusCode();

        if (entity != null) {
            Header  tmp;

            tmp = entity.getContentEncoding();
            if (tmp != null)
                owner.contentEncoding = tmp.getValue();

            tmp = entity.getContentType();
            if (tmp != null)
                owner.contentType = tmp.getValue();

            // Reads the whole body into memory, which also consumes the entity so the connection
            // can be reused.
            owner.responseBytes = EntityUtils.toByteArray(entity);

            AnalyticsManager.logVerbose(owner.tag, "Receive Uncompressed " + (owner.responseBytes!=null? owner.responseBytes.length : 0) + " Bytes.");

            // May be null, in which case deliverResult falls back to UTF-8.
            owner.charset = EntityUtils.getContentCharSet(entity);

            // An unknown length (-1) skips the check. A declared 100 bytes with 80 read sets
            // status 0, which marks a failure.
            if (entity.getContentLength()>=0 && entity.getContentLength()!=owner.responseBytes.length) {
                Log.d(owner.tag, "Content-Length mismatch with content - "+owner.responseBytes.length);
                owner.statusCode= 0;
            }
        }
        // Kept until deliverResult clears it.
        owner.httpResponse = response;

        return null;
    }
}
