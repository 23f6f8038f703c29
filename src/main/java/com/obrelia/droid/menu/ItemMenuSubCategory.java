/*
 * Holds one menu subcategory: its title, alias and id, each a plain string with no checks.
 */
package com.obrelia.droid.menu;

public class ItemMenuSubCategory {
	private String title;
	private String alias;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
