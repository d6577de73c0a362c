// Stand-in for the QQ sign-in SDK: a request answered with an HTTP error status.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
