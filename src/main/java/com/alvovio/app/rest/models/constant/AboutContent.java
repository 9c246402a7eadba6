/*
 * Plain holder for a list of AboutSection entries. sections stays null until setSections is
 * called.
 */
package com.alvovio.app.rest.models.constant;

import java.util.List;

public class AboutContent {

    List<AboutSection> sections;

    public AboutContent() {
    }

    public List<AboutSection> getSections() {
        return sections;
    }

    public void setSections(List<AboutSection> sections) {
        this.sections = sections;
    }
}
