/*
 * Data root with a required picture element; the field is package-private and is reached through a
 * getter and setter.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class Picture2 extends BarModel {
	@Element(name = "picture")
	Picture picture;

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

}
