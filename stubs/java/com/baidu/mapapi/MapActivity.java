// Stand-in for the Baidu map SDK's MapActivity: a plain Activity that hosts a MapView once given a started BMapManager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Ties this activity to a started manager; false when there is none. */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null && manager.mStarted;
	}

	/** Whether the map shows a route; the stand-in only asks the subclass. */
	protected abstract boolean isRouteDisplayed();
}
