/*
 * Data root whose optional memberList element holds ActivityMember entries; an absent list leaves
 * the field null.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class ActivityMemberList extends BarModel{
	@ElementList(name = "memberList",required=false)
	public List<ActivityMember> actMemberList ;

	
}
