/*
 * Holds one yearly horoscope entry: its text and the year, kept as a string.
 */
package com.obrelia.droid.horoscope;

public class ItemYearly {
	private String text;
	private String year;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
