/* Stand-in for the 91 store SDK's init callback; init completes at once, so destroy has nothing to drop. */
package com.nd.commplatform;

public abstract class OnInitCompleteListener {
	protected abstract void onComplete(int ndFlag);

	public void destroy() {
	}
}
