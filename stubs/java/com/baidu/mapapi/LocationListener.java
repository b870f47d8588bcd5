// Stand-in for the Baidu map SDK's LocationListener: told of new device positions.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
