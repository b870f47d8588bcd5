/*
 * Maps one bar element onto public string fields through Simple XML, all of them optional. It also
 * carries the code and error inherited from BarModel and implements Serializable.
 */
package com.raltafen.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "bar")
public class Bar extends BarModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Like every field here, id is held as a string, so callers must parse it for numeric use.
	 */
	@Element(name = "id", required = false)
	public String barId;

	@Element(name = "logo", required = false)
	public String barLogo;

	@Element(name = "label", required = false)
	public String barLabel;

	@Element(name = "name", required = false)
	public String barName;

	@Element(name = "feature", required = false)
	public String barFeature;

	@Element(name = "address", required = false)
	public String barAddress;

	@Element(name = "pointx", required = false)
	public String barPointX;

	@Element(name = "pointy", required = false)
	public String barPointY;

	@Element(name = "content", required = false)
	public String barContent;

	@Element(name = "contactphone", required = false)
	public String barContactphone;

	/**
	 * With no name given, this field binds an element called collectstatus, after the field
	 * itself.
	 */
	@Element(required = false)
	public String collectstatus;

	@Element(name = "attendstatus", required = false)
	public String attendstatus;

	@Element(name = "attendtimes", required = false)
	public String barAttendTiems;

	@Element(name = "collectedtimes", required = false)
	public String barCollectedTimes;

	@Element(name = "generalmark", required = false)
	public String barGeneralMark;

}
