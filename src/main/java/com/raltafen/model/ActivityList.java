/*
 * Data root with an optional activityList element whose entries map to Act.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class ActivityList extends BarModel {
	@ElementList(required = false)
    public List<Act>  activityList;
}
