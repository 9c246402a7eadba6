/*
 * Fills an expandable list with resource categories parsed from the raw resources.json resource
 * into a Resources object. AndroidAnnotations' generated ResourcesFragment_ inflates the layout,
 * binds elvResources and then calls afterViews. getAnnotatedClass returns that generated class to
 * whatever code creates the fragment.
 */
package com.alvovio.app.fragments;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import com.alvovio.app.R;
import com.alvovio.app.adapters.ResourcesAdapter;
import com.alvovio.app.rest.models.constant.Resources;
import com.google.gson.Gson;

import java.io.InputStreamReader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Resource categories read from res/raw/resources.json.
 */
@EFragment(R.layout.fragment_resources)
public class ResourcesFragment extends Fragment {

    @ViewById(R.id.elv_resources) protected ExpandableListView elvResources;

    public static Class getAnnotatedClass() {
        return ResourcesFragment_.class;
    }

    @AfterViews
    void afterViews() {
        ResourcesAdapter adapter = new ResourcesAdapter(getActivity());
        elvResources.setAdapter(adapter);
        // The whole Resources object goes to the adapter, not a list taken out of it.
        adapter.setRes(new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.resources)), Resources.class));
    }
}
