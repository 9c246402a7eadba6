/*
 * Same shape as Jobs, for resumes: Gson sets pages and posts, and a key missing from the reply
 * leaves its field at zero or null.
 */
package com.alvovio.app.rest.models;

import java.io.Serializable;
import java.util.List;

/**
 * One page of resumes and the number of pages.
 */
public class Resumes extends BaseModel implements Serializable {

    int pages;
    List<ShortPost> posts;

    public int getPages() {
        return pages;
    }

    public List<ShortPost> getPosts() {
        return posts;
    }
}
