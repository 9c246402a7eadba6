/*
 * The post author as Gson reads it from the API: a nickname and an email, with read-only getters.
 */
package com.alvovio.app.rest.models;

import java.io.Serializable;

public class Author implements Serializable {

    String nickname;
    String email;

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }
}
