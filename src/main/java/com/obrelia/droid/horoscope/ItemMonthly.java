package com.obrelia.droid.horoscope;

public class ItemMonthly {
	private String text;
	private int mounth;
	private int year;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMounth() {
		return mounth;
	}

	public void setMounth(int mounth) {
		this.mounth = mounth;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
