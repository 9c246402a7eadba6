/*
 * Adds what only the full post carries: the type string, the HTML content, and the resume language
 * and speciality terms. SerializedName maps the snake_case JSON keys; a key missing from the reply
 * leaves its field null.
 */
package com.alvovio.app.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A whole post, as get_post returns it: a job ("job_listing") or a resume ("resume").
 */
public class Post extends ShortPost {

    String type;
    String content;
    @SerializedName("taxonomy_resume_languages") List<TaxonomyItem> taxonomyResumeLanguages;
    @SerializedName("taxonomy_resume_specialities") List<TaxonomyItem> taxonomyResumeSpecialities;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public List<TaxonomyItem> getTaxonomyResumeLanguages() {
        return taxonomyResumeLanguages;
    }

    public List<TaxonomyItem> getTaxonomyResumeSpecialities() {
        return taxonomyResumeSpecialities;
    }
}
