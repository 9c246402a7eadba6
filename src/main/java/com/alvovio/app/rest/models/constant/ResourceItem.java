/*
 * One resource entry with a title, a description and an image name, filled by Gson from
 * resources.json.
 */
package com.alvovio.app.rest.models.constant;

/**
 * image names a drawable without its "ic_" prefix.
 */
public class ResourceItem {

    String title;
    String description;
    String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
