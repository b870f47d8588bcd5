/*
 * Base for the response models: optional code and error elements that every subclass inherits.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BarModel {
	@Element(required = false)
	public String code;
	/**
	 * 错误信息
	 */
	@Element(required = false)
	public String error;

}
