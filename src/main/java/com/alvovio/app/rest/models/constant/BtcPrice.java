/*
 * last is a boxed Float, so it is null when the reply has no last value.
 */
package com.alvovio.app.rest.models.constant;

/**
 * The price feed's reply; only the last price is read.
 */
public class BtcPrice {

    Float last;

    public Float getLast() {
        return last;
    }
}
