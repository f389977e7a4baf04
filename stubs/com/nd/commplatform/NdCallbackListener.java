/* Stand-in for the 91 store SDK's result callback. */
package com.nd.commplatform;

public interface NdCallbackListener<T> {
	void callback(int statusCode, T value);
}
