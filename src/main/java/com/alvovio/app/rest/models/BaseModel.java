/*
 * Base response shape holding a status string, which the converter checks for "error".
 */
package com.alvovio.app.rest.models;

public class BaseModel {

    String status;

    public BaseModel() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
