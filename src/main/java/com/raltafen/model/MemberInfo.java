/*
 * Data root with an optional member element mapped to Member.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class MemberInfo extends BarModel {

	@Element(name = "member", required = false)
	public Member member;
}
