/*
 * A titled category of ResourceItem entries that Gson reads from resources.json.
 */
package com.alvovio.app.rest.models.constant;

import java.util.List;

public class ResourceCategory {

    String title;
    List<ResourceItem> resourceItems;

    public String getTitle() {
        return title;
    }

    public List<ResourceItem> getResourceItems() {
        return resourceItems;
    }
}
