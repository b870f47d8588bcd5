/*
 * Wraps a single ADImage in a feed; the field starts with an empty ADImage, so the getter returns
 * null only after setADImage(null).
 */
package com.raltafen.xml.model;

public class ADImageFeed extends Feed {
	
	private ADImage mADImage = new ADImage();

	private static final long serialVersionUID = 1L;
	
	public ADImage getADImage() {
		return this.mADImage;
	}
	
	public void setADImage(ADImage aD) {
		this.mADImage = aD;
	}
}
