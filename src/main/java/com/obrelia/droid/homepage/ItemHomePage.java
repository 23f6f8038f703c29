/*
 * Holds one home page entry: title, id, image name and an article type string. clone() widens
 * Object.clone to public and returns a shallow copy, which is enough here because every field is
 * an immutable String; a copy can be changed through setters without affecting the original.
 */
package com.obrelia.droid.homepage;

public class ItemHomePage implements Cloneable {
    private String title;
    private String id;
    private String imageName;
    private String articleType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
