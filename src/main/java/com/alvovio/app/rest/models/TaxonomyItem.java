/*
 * Gson fills slug and title from each term object in a post's taxonomy arrays.
 */
package com.alvovio.app.rest.models;

import java.io.Serializable;

/**
 * One term of a taxonomy (job type, salary, language, speciality).
 */
public class TaxonomyItem implements Serializable {

    String slug;
    String title;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }
}
