/*
 * Holds one entry of a subcategory list, filled from the service's id, title and image_name fields
 * and read back when a tile is bound or opened.
 */
package com.obrelia.droid.category;

public class ItemCategory {
	private String id;
	private String title;
	private String imageName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
