package com.gartavia.runner.jsonbean;

import java.io.Serializable;

/**
 * Travels as a Serializable intent extra. Every field defaults to "" rather than null, but setters
 * and deserialized data may still supply null, so readers null-check.
 */
public class Suggestion implements Serializable{


	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String sid = "";
	private String postman = "";
	/**
	 * Read as set only when exactly "1". Any other value, including "", means unset.
	 */
	private String validation = "";			//等待客户时间过长
	/**
	 * Same "1" rule as validation.
	 */
	private String touch = "";				//客户地址选择误差过大
	private String distance ="";
	private String other = "";				//其它
	private String proposal = "";
	/**
	 * createAt and answerAt are plain strings and are displayed unparsed, so their format is
	 * whatever the source sends.
	 */
	private String createAt = "";
	private String answer = "";
	private String answerAt = "";
	private String postmanName = "";
	private String postmanPhone = "";
	private String postmanIcon = "";
	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}
	/**
	 * @param sid the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * @return the postman
	 */
	public String getPostman() {
		return postman;
	}
	/**
	 * @param postman the postman to set
	 */
	public void setPostman(String postman) {
		this.postman = postman;
	}
	/**
	 * @return the validation
	 */
	public String getValidation() {
		return validation;
	}
	/**
	 * @param validation the validation to set
	 */
	public void setValidation(String validation) {
		this.validation = validation;
	}
	/**
	 * @return the touch
	 */
	public String getTouch() {
		return touch;
	}
	/**
	 * @param touch the touch to set
	 */
	public void setTouch(String touch) {
		this.touch = touch;
	}
	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * @return the other
	 */
	public String getOther() {
		return other;
	}
	/**
	 * @param other the other to set
	 */
	public void setOther(String other) {
		this.other = other;
	}
	/**
	 * @return the proposal
	 */
	public String getProposal() {
		return proposal;
	}
	/**
	 * @param proposal the proposal to set
	 */
	public void setProposal(String proposal) {
		this.proposal = proposal;
	}
	/**
	 * @return the createAt
	 */
	public String getCreateAt() {
		return createAt;
	}
	/**
	 * @param createAt the createAt to set
	 */
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}
	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	/**
	 * @return the answerAt
	 */
	public String getAnswerAt() {
		return answerAt;
	}
	/**
	 * @param answerAt the answerAt to set
	 */
	public void setAnswerAt(String answerAt) {
		this.answerAt = answerAt;
	}
	/**
	 * @return the postmanName
	 */
	public String getPostmanName() {
		return postmanName;
	}
	/**
	 * @param postmanName the postmanName to set
	 */
	public void setPostmanName(String postmanName) {
		this.postmanName = postmanName;
	}
	/**
	 * @return the postmanPhone
	 */
	public String getPostmanPhone() {
		return postmanPhone;
	}
	/**
	 * @param postmanPhone the postmanPhone to set
	 */
	public void setPostmanPhone(String postmanPhone) {
		this.postmanPhone = postmanPhone;
	}
	/**
	 * @return the postmanIcon
	 */
	public String getPostmanIcon() {
		return postmanIcon;
	}
	/**
	 * @param postmanIcon the postmanIcon to set
	 */
	public void setPostmanIcon(String postmanIcon) {
		this.postmanIcon = postmanIcon;
	}


	
}
