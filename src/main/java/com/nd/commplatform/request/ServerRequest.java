/*
 * Generic template for one request/response exchange, separate from BaseRequest. A subclass sets
 * command, type and serviceName, fills parameters in addParams, builds its typed result in
 * parseResult and may react to failures in onError. start registers id-filtered callbacks and
 * sends. A reply is validated, its sequence is read as the result code, and exactly one
 * notifyResult follows. Network errors report -2, and empty or invalid replies report -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ServerRequest<T> {
	
	/**
	 * Values a subclass can assign to type, the first argument passed to RequestPacker.
	 */
	protected static final byte TYPE_0 = 0;
	protected static final byte TYPE_1 = 1;
	protected static final byte TYPE_2 = 2;
	protected static final byte TYPE_3 = 3;
	protected static final byte TYPE_4 = 4;
	/**
	 * Must be set before start, because both lookupName and RequestPacker read it.
	 */
	protected short command;
	protected byte type;
	protected String serviceName;
	private Context context;
	private NdCallbackListener<T> listener;
	private int requestId;
	private RequestCallbacks dispatcher;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private PacketParser response;
	
	private void registerListeners() {
		dispatcher = new RequestCallbacks();
		dispatcher.register(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int _requestId, int status) {
				if (_requestId == requestId) {
					handleResponse(_requestId);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ErrorListener() {
			public void onError(int _requestId, int error) {
				if (error != 0 && _requestId == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ExceptionListener() {
			public void onException(int _requestId, int error, Exception e) {
				if (_requestId == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	private void handleResponse(int _requestId) {
		ResponseData responseData = pendingRequests.get(_requestId);
		removeRequest();
		if(responseData.getData() == null || responseData.getData().length == 0){
			notifyResult(response, -3, null);
		}else{
			response = new PacketParser(responseData.getData());
			if(!response.isValid()){
				notifyResult(response, -3, null);
			}else{
				int resultCode = response.getSequence();
				// Stays null for every code except 0, so a listener sees a parsed result only on
				// success.
				T result = null;
				switch (resultCode) {
				case 0:
					result = parseResult(response);
					break;
				case 2:
					resetState();
					break;
				default:
					// This hook runs before the listener is notified. Code 2 bypasses it and
					// resets session state instead.
					onError(resultCode);
					break;
				}
				notifyResult(response, resultCode, result);
			}
		}
	}
	
	/**
	 * The default yields null, so a subclass that does not override it reports success with a null
	 * result.
	 */
	protected T parseResult(PacketParser response) {
		return null;
	}
	
	private void resetState() {
		SdkSettings.payPasswordChecked = false;
		SdkSettings.sessionToken = null;
	}

	protected void onError(int resultCode) {
	}

	private void removeRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int sendRequest() {
		ResponseData rsp = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		ProtocolHelper protocolHelper = ProtocolHelper.getInstance();
		requestId = networkManager.send(protocolHelper.lookupName(getCommand(), getServiceName()), buildBody(), rsp, null, dispatcher,
				context);
		pendingRequests.put(requestId, rsp);
		return requestId;
	}

	private byte[] buildBody() {
		RequestPacker packer = new RequestPacker(getType(), getCommand(), context);
		// A fresh map is made for each send. With the default no-op addParams, the packet carries
		// no parameters.
		HashMap<String, String> addParams = new HashMap<String, String>();
		addParams(addParams);
		return packer.buildPacketWithParams(addParams);
	}

	protected void addParams(HashMap<String, String> addParams) {
	}
	
	private String getServiceName() {
		return serviceName;
	}

	private short getCommand() {
		return command;
	}

	protected byte getType() {
		return type;
	}
	
	/**
	 * Final so the order cannot change: the dispatcher must exist before sendRequest hands it to
	 * the network layer. Returns the request id.
	 */
	protected final int start(Context _context, NdCallbackListener<T> _listener) {
		context = _context;
		listener = _listener;
		registerListeners();
		return sendRequest();
	}

	/**
	 * Works like BaseRequest.notifyResult: the "Result" text is set on the listener first, the
	 * code is converted by ResultCodes, and raw code 2 also fires onSessionInvalid. A null or
	 * destroyed listener gets nothing.
	 */
	protected final void notifyResult(PacketParser parser, int error, T result) {
		String resultDesc = "";
		if (parser != null) {
			JSONObject json = parser.parseJson();
			if (json != null) {
				resultDesc = json.optString("Result", "");
			}

		}
		if ((listener != null) && (!listener.isDestroy())) {
			listener.setResult(resultDesc);
			int code = ResultCodes.convert(error);
			listener.callback(code, result);
			if(error == 2){
				NdMiscCallbackListener.onSessionInvalid();
			}
		}
	}
}
