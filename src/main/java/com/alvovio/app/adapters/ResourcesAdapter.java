/*
 * Feeds an expandable list from a Resources collection of ResourceCategory groups, each holding
 * ResourceItem children. Group rows show the category title. Child rows show an icon, a title and
 * a description; the icon is resolved from the item's image name with an "ic_" prefix. In the
 * category titled "YouTube", the icon and description are hidden. setRes replaces the data and
 * redraws the list.
 */
package com.alvovio.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.rest.models.constant.ResourceCategory;
import com.alvovio.app.rest.models.constant.ResourceItem;
import com.alvovio.app.rest.models.constant.Resources;

public class ResourcesAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setRes or the two-argument constructor sets it; the group count is zero while it
     * is null.
     */
    protected Resources res = null;
    protected Context context;

    public ResourcesAdapter(Context c) {
        context = c;
    }

    public ResourcesAdapter(Context c, Resources res) {
        this.context = c;
        this.res = res;
    }

    @Override
    public int getGroupCount() {
        return res != null ? res.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return res != null && res.size() >= groupPos ? res.get(groupPos).getResourceItems().size() : 0;
    }

    @Override
    public ResourceCategory getGroup(int groupPos) {
        return res != null ? res.get(groupPos) : null;
    }

    @Override
    public ResourceItem getChild(int groupPos, int childPos) {
        return res != null && res.get(groupPos) != null && res.get(groupPos).getResourceItems() != null ? res.get(groupPos).getResourceItems().get(childPos) : null;
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Ids are plain positions, so child 0 of every group gets id 0.
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        ResourceCategory resourceCategory = getGroup(groupPos);
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            // Inflated with no parent, so root layout attributes that need a parent are not
            // applied.
            convertView = inf.inflate(R.layout.exp_list_header, null);
        }
        // A category without a title leaves the header with whatever text a recycled view already
        // had.
        if (resourceCategory != null && resourceCategory.getTitle() != null) {
            TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_exp_list_header);
            if(tvHeader != null) {
                tvHeader.setText(resourceCategory.getTitle());
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        // There is only one child layout, so any recycled child view can be reused as it is.
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            convertView = inf.inflate(R.layout.exp_list_child, null);
        }
        ImageView ivResIcon = (ImageView) convertView.findViewById(R.id.iv_res_image);
        TextView tvResTitle = (TextView) convertView.findViewById(R.id.tv_res_title);
        TextView tvResDescription = (TextView) convertView.findViewById(R.id.tv_res_description);
        View vDivider = convertView.findViewById(R.id.v_resource_divider);
        ResourceItem item = getChild(groupPos, childPos);
        // Matched by exact title; rows in that category show only the title. Visibility is set in
        // both branches so a recycled row does not keep its earlier state.
        if(getGroup(groupPos).getTitle().equals("YouTube")) {
            ivResIcon.setVisibility(View.GONE);
            tvResDescription.setVisibility(View.GONE);
        }else {
            ivResIcon.setVisibility(View.VISIBLE);
            tvResDescription.setVisibility(View.VISIBLE);
        }
        // The icon is set even when it is hidden.
        ivResIcon.setImageResource(getImageId(item.getImage()));
        tvResTitle.setText(item.getTitle());
        tvResDescription.setText(item.getDescription());
        // The last child of a group gets no divider below it.
        if(isLastChild){
            vDivider.setVisibility(View.GONE);
        }else {
            vDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Replaces the data and notifies, so every group is rebuilt.
     */
    public void setRes(Resources res) {
        this.res = res;
        notifyDataSetChanged();
    }

    private int getImageId(String imageName) {
        // Example: an image name of "book" is looked up as the drawable "ic_book". getIdentifier
        // returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("ic_" + imageName, "drawable", context.getPackageName());
    }
}
