/*
 * Maps a picture element; id is required, so a missing id fails deserialization, while the URL,
 * name and small URL are optional.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "picture")
public class Picture extends BarModel{
	
	@Element(name = "id")
	public String picId;
	@Element(name = "pictureUrl", required = false)
	public String picUrl;
	@Element(name = "name", required = false)
	public String picName;
	@Element(name = "smallPictureUrl",required = false)
	public String picSmallPicUrl;
	
}
