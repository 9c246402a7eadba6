/*
 * Gson reads count from the reply; a missing count leaves it at zero.
 */
package com.alvovio.app.rest.models.constant;

import com.alvovio.app.rest.models.BaseModel;

/**
 * Read from a list branch: count is the number of posts the list holds in all.
 */
public class Count extends BaseModel {

    int count;

    public int getCount() {
        return count;
    }
}
