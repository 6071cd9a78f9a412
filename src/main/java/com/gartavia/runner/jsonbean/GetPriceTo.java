package com.gartavia.runner.jsonbean;

/**
 * A fresh instance already carries action "GetPrice", cityCode "410100" and mapType "0". Setters
 * override any of them, and all values are strings.
 */
public class GetPriceTo {

	private String action = "GetPrice";
	private String cityCode = "410100";
	private String mapType = "0";

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the cityCode
	 */
	public String getCityCode() {
		return cityCode;
	}

	/**
	 * @param cityCode
	 *            the cityCode to set
	 */
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * @return the mapType
	 */
	public String getMapType() {
		return mapType;
	}

	/**
	 * @param mapType
	 *            the mapType to set
	 */
	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

}
