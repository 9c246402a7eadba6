/*
 * Fills an expandable list with the About sections parsed from the raw about.json resource.
 * AndroidAnnotations generates AboutFragment_, which inflates the layout, binds elvAbout and then
 * calls afterViews. getAnnotatedClass hands that generated class to whatever code creates the
 * fragment.
 */
package com.alvovio.app.fragments;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import com.alvovio.app.R;
import com.alvovio.app.adapters.AboutAdapter;
import com.alvovio.app.rest.models.constant.AboutContent;
import com.google.gson.Gson;

import java.io.InputStreamReader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * About sections read from res/raw/about.json.
 */
@EFragment(R.layout.fragment_about)
public class AboutFragment extends Fragment {

    @ViewById(R.id.elv_about) protected ExpandableListView elvAbout;

    /**
     * Returns the generated subclass, because only it carries the injected views.
     */
    public static Class getAnnotatedClass() {
        return AboutFragment_.class;
    }

    @AfterViews
    void afterViews() {
        AboutAdapter adapter = new AboutAdapter(getActivity());
        elvAbout.setAdapter(adapter);
        // Gson maps the whole JSON file to AboutContent on the calling thread, and only its
        // sections reach the adapter.
        adapter.setAboutContent(new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.about)), AboutContent.class).getSections());
    }
}
