package com.alvovio.app.rest;

/**
 * This class is used for storing API constants.
 */
public class ApiConfig {

    /**
     * Must end with "/": AlvovioAPI appends relative branches with concat, so ROOT_URL + "jobs"
     * gives ".../api/jobs".
     */
    public static final String ROOT_URL = System.getProperty("alvovio.root_url", "https://jobs-board.example/api/");

    public static final String SHORT_ADDRESS_WITH_COUNTRY_KEY = "geo_short_address_country";
    public static final String EDUCATION_KEY = "_education";
    public static final String EXPERIENCE_KEY = "_experience";
    public static final String DESIRED_SALARY_KEY = "_desired_salary";
    public static final String SKILLS_KEY = "_skills";
    public static final String EMAIL_KEY = "_email_address";
    public static final String HOW_TO_APPLY_KEY = "_how_to_apply";
    public static final String VIEWS_NUMBER_KEY = "jr_total_count";
    public static final String RSS_APPLY_KEY = "wprss_item_permalink";
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
}
