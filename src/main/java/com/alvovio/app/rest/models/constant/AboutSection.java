/*
 * A titled group of AboutItem entries that Gson reads from about.json.
 */
package com.alvovio.app.rest.models.constant;

import java.util.List;

public class AboutSection {

    String sectionTitle;
    List<AboutItem> aboutItems;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public List<AboutItem> getAboutItems() {
        return aboutItems;
    }
}
