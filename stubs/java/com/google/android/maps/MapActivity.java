// Stand-in for the Google Maps add-on's MapActivity: a plain Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the map shows a route; the stand-in only asks the subclass. */
	protected abstract boolean isRouteDisplayed();
}
