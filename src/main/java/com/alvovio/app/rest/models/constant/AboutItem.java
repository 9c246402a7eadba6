/*
 * One entry of an About section, filled by Gson from about.json; which of content, author and
 * imageName are used depends on type.
 */
package com.alvovio.app.rest.models.constant;

/**
 * type: 0 text, 1 text with author, 2 image (imageName names a drawable).
 */
public class AboutItem {

    int type;
    String content;
    String author;
    String imageName;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageName() {
        return imageName;
    }
}
