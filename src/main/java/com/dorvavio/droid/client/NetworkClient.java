/*
 * Abstract network contract with two call styles. Sync methods return the parsed response of type
 * T or throw BaseException. Async methods return nothing and hand the result to a
 * ResponseListener. Each style has JSON, XML and plain-object variants.
 */
package com.dorvavio.droid.client;

import android.content.Context;

import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.core.ComponentClient;
import com.dorvavio.droid.models.request.BaseRequest;
import com.dorvavio.droid.models.response.BaseResponse;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

public abstract class NetworkClient implements ComponentClient {

	/**
	 * The JSON and XML sync variants restrict types to BaseRequest and BaseResponse subclasses,
	 * and the class arguments name the request and result types.
	 */
	public abstract <T extends BaseResponse, R extends BaseRequest> T executeSyncByJSON(
			Context context, ServiceRequest request, Class<R> argClasss, Class<T> returnClass) throws BaseException ;

	public abstract <T extends BaseResponse, R extends BaseRequest> T executeSyncByXml(
			Context context, ServiceRequest request, Class<R> argClasss, Class<T> returnClass) throws BaseException ;

	public abstract <T, R> T executeSyncByObject(Context context,
			ServiceRequest request, Class<R> argsClass, Class<T> returnClass)
					throws BaseException;

	public abstract <T> void executeAsyncByJSON(Context context,
			ServiceRequest request, ResponseListener<T> responseListener) throws BaseException;

	/**
	 * Only the async XML variant takes a returnClass; the JSON and object variants carry the
	 * result type only through the listener.
	 */
	public abstract < T extends BaseResponse> void executeAsyncByXml(Context context,
			ServiceRequest request,Class<T> returnClass,  ResponseListener<T> responseListener) throws BaseException;

	public abstract <T> void executeAsyncByObject(Context context,
			ServiceRequest request, ResponseListener<T> responseListener) throws BaseException;


}
