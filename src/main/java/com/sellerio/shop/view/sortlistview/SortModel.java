package com.sellerio.shop.view.sortlistview;

/**
 * A courier in the picker: its name, code and section ("常用", "A".."Z" or "#").
 */
public class SortModel {
	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
