/*
 * Maps one activity element of an XML response onto public string fields through Simple XML
 * annotations. Every element is optional, so an absent one leaves its field null or at its initial
 * value. The class also inherits code and error from BarModel and implements Serializable.
 */
package com.raltafen.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "activity")
public class Act extends BarModel implements Serializable {
	private static final long serialVersionUID = 5615766786287336063L;
	@Element(name = "id", required = false)
	public String actId;
	@Element(name = "title", required = false)
	public String actTitle;
	@Element(name = "logo", required = false)
	public String actLogo;
	@Element(name = "startdate", required = false)
	public String actStartDate;
	@Element(name = "enddate", required = false)
	public String endDate;
	@Element(name = "memberid", required = false)
	public String actMemberId;
	/**
	 * With no name given, the XML element is called content, after the field.
	 */
	@Element(required = false)
	public String content;
	@Element(name = "pointx", required = false)
	public String pointX;
	@Element(name = "pointy", required = false)
	public String pointY;
	@Element(name = "priceinfo", required = false)
	public String priceInfo;
	@Element(name = "starttime", required = false)
	public String startTime;
	@Element(name = "endtime", required = false)
	public String endTime;
	@Element(name = "attendstatus", required = false)
	public String attendStatus;
	@Element(name = "collectstatus", required = false)
	public String collectStatus;
	@Element(name = "attendtimes", required = false)
	public String atendTimes;
	@Element(name = "collectedtimes", required = false)
	public String collectedTimes;
	@Element(name = "hotvalue", required = false)
	public String actHotValue;

	/**
	 * Both name and address start as the same literal, which stays in place when the XML omits
	 * these elements.
	 */
	@Element(required = false)
	public String name = "示例站点";

	@Element(required = false)
	public String address = "示例站点";

}
