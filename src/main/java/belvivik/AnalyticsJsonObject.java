/*
 * Subclassable JSON object that serves as the common base for the analytics payload types.
 */
package belvivik;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsJsonObject extends JSONObject {
	public AnalyticsJsonObject() {
		super();
	}

	public AnalyticsJsonObject(String json) throws JSONException {
		super(json);
	}
}
