/*
 * Reports an IM operation's result, or an error code with a message.
 */
package com.neusoft.nmaf.im;

/**
 * im操作返回
 */
public abstract interface ImResultCallback {
	public abstract void onSuccess(Object result);

	public abstract void onError(int code, String msg);
}
