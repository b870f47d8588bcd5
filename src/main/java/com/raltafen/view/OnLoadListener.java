/*
 * Callback with a single load notification.
 */
package com.raltafen.view;

public interface OnLoadListener {
	void onLoad();
}
