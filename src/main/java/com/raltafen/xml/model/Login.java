/*
 * Holds one login result, with member details, an error flag and an error message.
 */
package com.raltafen.xml.model;

public class Login {
	public String memberEncode = "";
	public String memberID = "";
	public String mobile = "";
	public String nickName = "";
	public String email = "";
	public boolean isError = false;
	public String errorMsg = "";
}
