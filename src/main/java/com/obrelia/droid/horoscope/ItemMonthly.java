/*
 * Holds one monthly horoscope entry: its text plus month and year as ints, which are 0 until their
 * setters are called.
 */
package com.obrelia.droid.horoscope;

public class ItemMonthly {
	private String text;
	private int month;
	private int year;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
