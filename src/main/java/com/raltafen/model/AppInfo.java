/*
 * Maps an appinfo element with name, logo, version, size and URL; all five elements are required,
 * so a missing one fails deserialization.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "appinfo")
public class AppInfo extends BarModel{
	
	@Element(name = "name")
	public String appName;
	@Element(name = "logo")
	public String appLogo;
	@Element(name = "appversion")
	public String appVersion;
	@Element(name = "appsize")
	public String appSize;
	@Element(name = "appurl")
	public String appUrl;

	
}
