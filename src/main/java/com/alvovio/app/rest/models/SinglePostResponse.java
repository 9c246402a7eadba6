/*
 * Reply to a single-post request; getPost returns the Post that Gson read from it.
 */
package com.alvovio.app.rest.models;

public class SinglePostResponse extends BaseModel {

    Post post;

    public Post getPost() {
        return post;
    }
}
