/*
 * Data root whose optional pictureList element holds entries mapped to Picture.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class PictureList extends BarModel{

	@ElementList(required = false, name = "pictureList")
	public List<Picture> picList;
	
}
