/*
 * Read-only notice bean (subject, content, creation time) filled by deserialization. It is
 * Serializable so it can be passed in an Intent extra.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subject;
	private String content;
	private String createAt;

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getCreateAt() {
		return createAt;
	}
}
