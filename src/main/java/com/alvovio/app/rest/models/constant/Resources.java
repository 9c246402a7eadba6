/*
 * Named list type of ResourceCategory entries that adds no behavior of its own.
 */
package com.alvovio.app.rest.models.constant;

import java.util.ArrayList;

public class Resources extends ArrayList<ResourceCategory> {
}
