/*
 * A hook with one no-argument method that implementers supply.
 */
package com.ixtalor.paysdk.callback;

public interface AccountSetSuccessCallback  {
	public void setOnSuccessCallback();

}
