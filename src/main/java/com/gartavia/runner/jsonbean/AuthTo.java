/*
 * Holds twelve string fields, each set once through the constructor. There are no getters or
 * setters, so the values reach the request body only by reflection over the fields, and the field
 * names become the JSON keys.
 */
package com.gartavia.runner.jsonbean;

/** Body of the application POST to postman/modify; Gson writes it as JSON and leaves out nulls. */
public class AuthTo {

	private String name;
	private String icon;
	private String identity;
	private String city;
	private String identityPic1;
	private String identityPic2;
	private String identityPic3;
	private String password;
	private String phone;
	private String email;
	private String identityPic4;
	private String workLife;

	/**
	 * Arguments follow the field order, which is not grouped by meaning (identityPic4 comes after
	 * email), so callers must match positions exactly.
	 */
	public AuthTo(String name, String icon, String identity, String city, String identityPic1,
			String identityPic2, String identityPic3, String password, String phone, String email,
			String identityPic4, String workLife) {
		this.name = name;
		this.icon = icon;
		this.identity = identity;
		this.city = city;
		this.identityPic1 = identityPic1;
		this.identityPic2 = identityPic2;
		this.identityPic3 = identityPic3;
		this.password = password;
		this.phone = phone;
		this.email = email;
		this.identityPic4 = identityPic4;
		this.workLife = workLife;
	}
}
