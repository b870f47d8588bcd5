// Stand-in for the Baidu map SDK's BMapManager: the map engine's life cycle (init, start, stop, destroy); no key is checked.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** Told once init has run. */
	public interface InitListener {
		void onInitDone(boolean success);
	}

	private String mKey;
	boolean mStarted;

	public BMapManager(Context context) {
	}

	public boolean init(String key, InitListener listener) {
		mKey = key;
		if (listener != null) {
			listener.onInitDone(true);
		}
		return true;
	}

	/** Fails before init or after destroy. */
	public boolean start() {
		mStarted = mKey != null;
		return mStarted;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public void destroy() {
		mStarted = false;
		mKey = null;
	}
}
