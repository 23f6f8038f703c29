/*
 * Holds one daily horoscope entry: its text and the day, kept as a string.
 */
package com.obrelia.droid.horoscope;

public class ItemDaily {
	private String text;
	private String day;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
