/*
 * Built through setters, not a constructor: the caller fills action, dev, the credentials and the
 * position, and any of them left unset stays null.
 */
package com.gartavia.runner.jsonbean;

/** Body of POST login; Gson writes it as JSON. */
public class LoginTo {

	private String action;
	private String dev;
	private LoginInfo loginInfo;
	private Position position;

	public void setAction(String action) {
		this.action = action;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/**
	 * This is an inner class, not a static nested one, so each LoginInfo must be created through
	 * an existing LoginTo, as loginTo.new LoginInfo(...).
	 */
	public class LoginInfo {
		private String phone;
		private String loginType;
		private String smsCode;
		private String password;
		private String userType;

		public LoginInfo(String phone, String loginType, String smsCode, String password, String userType) {
			this.phone = phone;
			this.loginType = loginType;
			this.smsCode = smsCode;
			this.password = password;
			this.userType = userType;
		}
	}

	/**
	 * The constructor takes longitude before latitude. Position is also an inner class, created as
	 * loginTo.new Position(...).
	 */
	public class Position {
		private String longitude;
		private String latitude;
		private String cityCode;
		private String mapType;

		public Position(String longitude, String latitude, String cityCode, String mapType) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.cityCode = cityCode;
			this.mapType = mapType;
		}
	}
}
