package com.nd.commplatform.request;

/**
 * The three listeners one request hands to NetworkManager: success, an HTTP error, an exception.
 * NetworkManager calls them on the main thread.
 */
public class RequestCallbacks {

	public interface SuccessListener {
		void onSuccess(int requestId, int status);
	}

	public interface ErrorListener {
		void onError(int requestId, int errorCode);
	}

	public interface ExceptionListener {
		void onException(int requestId, int errorCode, Exception e);
	}

	private SuccessListener successListener;
	private ErrorListener errorListener;
	private ExceptionListener exceptionListener;

	public void setSuccessListener(SuccessListener listener) {
		successListener = listener;
	}

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public void setExceptionListener(ExceptionListener listener) {
		exceptionListener = listener;
	}

	// The names the requests register their listeners by.
	public void addSuccessListener(SuccessListener listener) {
		setSuccessListener(listener);
	}

	public void setOnSuccessListener(SuccessListener listener) {
		setSuccessListener(listener);
	}

	public void addErrorListener(ErrorListener listener) {
		setErrorListener(listener);
	}

	public void setOnErrorListener(ErrorListener listener) {
		setErrorListener(listener);
	}

	public void addExceptionListener(ExceptionListener listener) {
		setExceptionListener(listener);
	}

	public void setOnExceptionListener(ExceptionListener listener) {
		setExceptionListener(listener);
	}

	public void register(SuccessListener listener) {
		setSuccessListener(listener);
	}

	public void register(ErrorListener listener) {
		setErrorListener(listener);
	}

	public void register(ExceptionListener listener) {
		setExceptionListener(listener);
	}

	public void add(SuccessListener listener) {
		setSuccessListener(listener);
	}

	public void add(ErrorListener listener) {
		setErrorListener(listener);
	}

	public void add(ExceptionListener listener) {
		setExceptionListener(listener);
	}

	public void addListener(SuccessListener listener) {
		setSuccessListener(listener);
	}

	public void addListener(ErrorListener listener) {
		setErrorListener(listener);
	}

	public void addListener(ExceptionListener listener) {
		setExceptionListener(listener);
	}

	void onSuccess(int requestId, int status) {
		if (successListener != null) {
			successListener.onSuccess(requestId, status);
		}
	}

	void onError(int requestId, int errorCode) {
		if (errorListener != null) {
			errorListener.onError(requestId, errorCode);
		}
	}

	void onException(int requestId, int errorCode, Exception e) {
		if (exceptionListener != null) {
			exceptionListener.onException(requestId, errorCode, e);
		}
	}
}
