/*
 * Data root with a required memberList of BarMember entries; it lacks BarModel's code and error.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BarMemberList {
	@ElementList(name = "memberList")
	public List<BarMember> memberList;
}
