/*
 * Holds what the list rows read: id, plain title, date, thumbnail string, author, and the job type
 * and salary terms. SerializedName maps the JSON's snake_case keys; a key missing from the reply
 * leaves its field null or zero. Post extends this class with the full-post fields.
 */
package com.alvovio.app.rest.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A post as the lists show it. Gson fills it from the API's JSON.
 */
public class ShortPost implements Serializable {

    int id;
    @SerializedName("title_plain") String titlePlain;
    Date date;
    String thumbnail;
    Author author;
    /**
     * Each custom field key maps to a list of string values, as the JSON gives them.
     */
    @SerializedName("custom_fields") Map<String, List<String>> customFields;
    @SerializedName("taxonomy_job_listing_type") List<TaxonomyItem> taxonomyJobType;
    @SerializedName("taxonomy_job_salary") List<TaxonomyItem> taxonomyJobSalary;

    public int getId() {
        return id;
    }

    public String getTitlePlain() {
        return titlePlain;
    }

    public Date getDate() {
        return date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Author getAuthor() {
        return author;
    }

    public Map<String, List<String>> getCustomFields() {
        return customFields;
    }

    public List<TaxonomyItem> getTaxonomyJobType() {
        return taxonomyJobType;
    }

    public List<TaxonomyItem> getTaxonomyJobSalary() {
        return taxonomyJobSalary;
    }
}
