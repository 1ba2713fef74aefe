/*
 * Callback reporting whether a message send succeeded.
 */
package com.rentavan.meishikuaidian.inter;

public interface MessageResult {

	public void onMessageResult(boolean isSendSuccess);
	
}
