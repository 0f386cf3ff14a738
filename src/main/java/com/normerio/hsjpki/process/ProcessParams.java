/*
 * Plain holder for seven values passed between processing steps. Every field starts null, and each
 * getter returns exactly what its setter stored. The data array is kept by reference, so a caller
 * changing it after setData also changes what getData returns.
 */
package com.normerio.hsjpki.process;

public class ProcessParams {
	private String title;
	private byte[] data;
	private String origin;
	private String subject;
	private String alias;
	private String label;
	private String comment;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
