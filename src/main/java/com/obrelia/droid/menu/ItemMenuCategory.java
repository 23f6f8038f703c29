/*
 * Holds one top-level menu group: its title, its alias and its list of subcategories. The setter
 * keeps the list reference it is given, and getSubCategory returns null until that setter is
 * called.
 */
package com.obrelia.droid.menu;

import java.util.ArrayList;

public class ItemMenuCategory {
	private String title;
	private String alias;
	private ArrayList<ItemMenuSubCategory> subCategory;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ArrayList<ItemMenuSubCategory> getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(ArrayList<ItemMenuSubCategory> subCategory) {
		this.subCategory = subCategory;
	}
}
