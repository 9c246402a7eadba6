/*
 * Wraps a RestTemplate to call the job-board REST API. Each method appends a relative branch to
 * rootUrl and lets RestTemplate fill any {name} placeholder from a map of URL variables.
 * RestTemplate then turns the JSON body into a model class, and most methods unwrap just the part
 * callers need. getInstance lazily creates one shared instance with an added custom message
 * converter, and setRestTemplate can swap the template afterwards.
 */
package com.alvovio.app.rest;

import com.alvovio.app.rest.converters.CustomHttpMessageConverter;
import com.alvovio.app.rest.models.Jobs;
import com.alvovio.app.rest.models.Post;
import com.alvovio.app.rest.models.Resumes;
import com.alvovio.app.rest.models.ShortPost;
import com.alvovio.app.rest.models.SinglePostResponse;
import com.alvovio.app.rest.models.constant.BtcPrice;
import com.alvovio.app.rest.models.constant.Count;

import java.util.HashMap;
import java.util.List;

import org.springframework.web.client.RestTemplate;

/**
 * This is a class for interaction with the REST API.
 * It contains singleton, therefore to invoke API call it is necessary
 * to get instance of AlvovioAPI class and invoke corresponding method on that class.
 */
public class AlvovioAPI {

    // Branches of requests
    protected static final String GET_JOBS = "jobs";
    /**
     * RestTemplate fills the braces from the urlVars entry with the same key, so with rootUrl in
     * front, page 3 turns this branch into "jobs/?page=3".
     */
    protected static final String GET_JOBS_PAGE = "jobs/?page={page}";
    protected static final String GET_FEATURED = "featured";
    protected static final String GET_RESUMES = "resumes";
    protected static final String GET_RESUMES_PAGE = "resumes/?page={page}";
    protected static final String GET_POST = "get_post/?id={id}";
    protected static final String SEARCH_JOBS = "get_search_results/?post_type=job_listing&search={query}";
    protected static final String SEARCH_RESUMES = "get_search_results/?post_type=resume&search={query}";
    /**
     * An absolute URL, overridable by the alvovio.btc_url system property and read once when the
     * class loads, so setting the property later changes nothing.
     */
    protected static final String GET_BTC_PRICE = System.getProperty("alvovio.btc_url", "https://publicdata-bitcoin.firebaseio.com/.json");

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    protected static AlvovioAPI instance = null;
    protected String rootUrl;
    protected RestTemplate restTemplate;

    public AlvovioAPI(String rootUrl, RestTemplate restTemplate) {
        this.rootUrl = rootUrl;
        this.restTemplate = restTemplate;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * The custom converter is appended after RestTemplate's default converters, so any default
     * converter that can read a response type is tried before it.
     */
    public static AlvovioAPI getInstance() {
        if (instance == null) {
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new CustomHttpMessageConverter());
            instance = new AlvovioAPI(ApiConfig.ROOT_URL, restTemplate);
        }
        return instance;
    }

    public Jobs getAllJobs() { // returns short information about all jobs
        return restTemplate.getForObject(rootUrl.concat(GET_JOBS), Jobs.class);
    }

    public Resumes getAllResumes() { // returns short information about all resumes
        return restTemplate.getForObject(rootUrl.concat(GET_RESUMES), Resumes.class);
    }

    public Post getPost(int id) { // returns full post from id
        HashMap<String, String> urlVars = new HashMap<>();
        urlVars.put("id", String.valueOf(id));
        // getForObject throws a RestClientException on HTTP or conversion failure, which
        // FetchService catches and broadcasts as an error. On success only the Post inside the
        // wrapper is returned.
        SinglePostResponse post = restTemplate.getForObject(rootUrl.concat(GET_POST), SinglePostResponse.class, urlVars);
        return post.getPost();
    }

    public List<ShortPost> getJobsPage(int pageIdx) { // returns short information about one page of jobs
        HashMap<String, String> urlVars = new HashMap<>();
        urlVars.put("page", String.valueOf(pageIdx));
        // The Jobs wrapper is dropped and only its list of short posts goes back to the caller.
        Jobs jobs = restTemplate.getForObject(rootUrl.concat(GET_JOBS_PAGE), Jobs.class, urlVars);
        return jobs.getPosts();
    }

    public List<ShortPost> getResumesPage(int pageIdx) { // returns short information about one page of resumes
        HashMap<String, String> urlVars = new HashMap<>();
        urlVars.put("page", String.valueOf(pageIdx));
        Resumes resumes = restTemplate.getForObject(rootUrl.concat(GET_RESUMES_PAGE), Resumes.class, urlVars);
        return resumes.getPosts();
    }

    public Float getBtcPrice() { // returns the last btc price
        // No rootUrl is prefixed here because GET_BTC_PRICE is already a full URL; the result is
        // the last field of the BtcPrice body.
        return restTemplate.getForObject(GET_BTC_PRICE, BtcPrice.class).getLast();
    }

    public List<ShortPost> getJobsResults(String query) {
        HashMap<String, String> urlVars = new HashMap<>();
        // String.valueOf turns a null query into the text "null", which is then sent as the search
        // term.
        urlVars.put("query", String.valueOf(query));
        Jobs jobs = restTemplate.getForObject(rootUrl.concat(SEARCH_JOBS), Jobs.class, urlVars);
        return jobs.getPosts();
    }

    public List<ShortPost> getResumesResults(String query) {
        HashMap<String, String> urlVars = new HashMap<>();
        urlVars.put("query", String.valueOf(query));
        Resumes resumes = restTemplate.getForObject(rootUrl.concat(SEARCH_RESUMES), Resumes.class, urlVars);
        return resumes.getPosts();
    }

    public List<ShortPost> getFeatured() {
        Jobs featured = restTemplate.getForObject(rootUrl.concat(GET_FEATURED), Jobs.class);
        return featured.getPosts();
    }

    public int getJobCount() {
        // Requests the same "jobs" branch as getAllJobs but maps the body onto Count and returns
        // its count value.
        Count count = restTemplate.getForObject(rootUrl.concat(GET_JOBS), Count.class);
        return count.getCount();
    }

    public int getResumeCount() {
        // Like getJobCount, this reuses the "resumes" branch of getAllResumes and reads only the
        // count from it.
        Count count = restTemplate.getForObject(rootUrl.concat(GET_RESUMES), Count.class);
        return count.getCount();
    }
}
