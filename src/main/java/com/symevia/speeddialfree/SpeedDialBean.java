/*
 * Holds one speed dial entry as three plain strings, set and read through getters and setters with
 * no checks, so any field stays null until it is set.
 */
package com.symevia.speeddialfree;

/**
 * One speed dial entry: the code that is dialed, the contact's name and the number it calls.
 */
public class SpeedDialBean {
	private String code;
	private String name;
	private String number;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
