/*
 * Loads one page of recharge records for a month from the recharge server and delivers them as an
 * NdPageList. requestRechargingRecords stores page number, size, month, context and listener,
 * installs callbacks and sends those three parameters. Every outcome hands the listener a non-null
 * page list carrying the requested pagination from buildPageList, including network errors and
 * empty or invalid replies. On sequence 0, parseRecords fills in the total count and the records
 * taken from a delimited Data string.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.RequestCallbacks.ErrorListener;
import com.nd.commplatform.request.RequestCallbacks.ExceptionListener;
import com.nd.commplatform.request.RequestCallbacks.SuccessListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargingRecordListRequest extends BaseRequest {
	private RequestCallbacks   requestHelper;
    private PacketParser response;
    private int requestId;
    
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    /**
     * Serves as both the URL command and the packer header.
     */
    private final short command = 0x00D1;
    
	private void registerListeners(){
    	requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new SuccessListener() {
			
			@Override
			public void onSuccess(int method, int finishedSize) {
				// Only the latest send id is handled; stale callbacks are dropped.
				if(method == requestId) {
					handleResponse(method);					
				}
			}
		});
		
		requestHelper.setErrorListener(new ErrorListener() {	
			@Override
			public void onError(int method, int errorCode) {
				if(errorCode != 0 && method == requestId) {	
					// Even network failures carry the requested page index and size, so the caller
					// can tell which page failed.
					onResult( response, -2, buildPageList());					
				}
			}
		});
		
		requestHelper.setExceptionListener(new ExceptionListener() {
			@Override
			public void onException(int method, int errorCode, Exception e) {
				if( method == requestId && errorCode != 0 ) {
					onResult( response, -2, buildPageList());
				}				
			}
		});
	}
    
    /**
     * Builds a fresh list on each call from pageNo and pageSize, leaving total count and the
     * record list unset.
     */
    private NdPageList buildPageList() {
    	NdPageList pageList = new NdPageList();
    	NdPagination pageination = new NdPagination();
    	pageination.setPageIndex(pageNo);
    	pageination.setPageSize(pageSize);
		pageList.setPagination(pageination);
		
		return pageList;
    }
    
    private void handleResponse(int method) {
		ResponseData data = pendingRequests.get(method);
		cancelRequest();		
		
		if(data.getData() == null || data.getData().length == 0){
			onResult( response, -3, buildPageList());
		} else {
			response = new PacketParser(data.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				onResult( response, -3, buildPageList());
				return;
			}
			int code = response.getSequence();
			switch (code) {
			case 0:
				Logger.info(tag, "success request data!", context);
				parseRecords( code );

				break;
			case 2://session过期
				Logger.error(tag, "this error code is " + code, context);
		        // Sequence 2 invalidates the shared session and clears its id, yet still reports a
		        // page list.
		        SdkSettings.sessionValid = false;
		        SdkSettings.sessionId = null;
		        onResult( response, code, buildPageList());
				break;
			default:
				Logger.error(tag, "this error code is " + code, context);
				onResult( response, code, buildPageList());
				break;
			}
		}
	}
    
    private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, requestHelper);
			pendingRequests.remove(requestId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void parseRecords( int code ) {
    	NdPageList pageList = buildPageList();
    	String totalCountStr = response.getString("TotalCount");
    	// A missing TotalCount counts as 0; a non-numeric one makes Integer.parseInt throw
    	// NumberFormatException.
    	int totalCount = totalCountStr == null ? 0 : Integer.parseInt(totalCountStr);
    	pageList.setTotalCount(totalCount);
    	
    	String records = response.getString("Data");
    	List list = new ArrayList();
    	// An absent or blank Data yields an empty record list, with the total count already set.
    	if(records == null || records.trim().equals("".trim())) {
    		pageList.setList(list);
    		onResult( response, code, pageList);
    		return;
    	}
    	
    	// records are separated by ';', fields by ','
    	String[] split = records.split(";");
    	
    	for(String str : split) {
    		// Each record needs at least four comma fields, in the order time, serial, type and
    		// bean amount; for example "a,b,c,12.5" gives an amount of 12.5. With fewer fields,
    		// attr indexing throws ArrayIndexOutOfBoundsException. String.split drops trailing
    		// empty strings, so a final ';' adds no record.
    		String[] attr = str.split(",");
    		NdReChargingRecord record = new NdReChargingRecord();
    		record.setTime(attr[0]);
    		record.setSerial(attr[1]);
    		record.setType(attr[2]);
    		record.setBeanAmount(Double.parseDouble(attr[3]));
    		list.add(record);
    	}
    	
    	pageList.setList(list);
    	
    	onResult( response, code, pageList);
    }
    
    private int sendRequest() {
    	ResponseData reponseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = manager.send(ProtocolHelper.buildUrl( command, ServiceConstants.rechargeServerUrl),
        		buildRequestBody(), reponseData, null, requestHelper, context);
        
        pendingRequests.put(requestId, reponseData);
        
        return requestId;
    }
    
    private byte[] buildRequestBody(){
    	RequestPacker packer = new RequestPacker((byte) 0,
				command, context);
		return packer.buildPacketWithParams(buildParams());
    }
    
    private HashMap<String, String> buildParams() {
    	Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap params = new EmptyValueMap();
		// Page number and size are sent as decimal strings, and queryMonth is passed as given.
		params.putWithEmptyDefault("PageNo", String.valueOf(pageNo));
		params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
		params.putWithEmptyDefault("QueryMonth", queryMonth);
		
		return params;
    }
	
	private int pageNo;
	private int pageSize;
	private String queryMonth;
	
	/**
	 * Returns the send id; the page list arrives later through listener.
	 */
	public int requestRechargingRecords( int pageNo, int pageSize, String queryMonth, Context context, NdCallbackListener listener ) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.queryMonth = queryMonth;
		this.context = context;
		this.listener = listener;
    	
    	registerListeners();
    	Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
