/*
 * Holds one weekly horoscope entry: the text, three int scores named love, work and health, and
 * start and end dates kept as unparsed strings. The ints are 0 until set, and no range is checked,
 * so any value is stored as given.
 */
package com.obrelia.droid.horoscope;

public class ItemWeekly {
	private String text;
	private int love;
	private int work;
	private int health;
	private String startDate;
	private String endDate;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getWork() {
		return work;
	}

	public void setWork(int work) {
		this.work = work;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
