/*
 * Feeds an expandable list from a list of AboutSection groups, each holding AboutItem children.
 * The list view asks for group and child counts, then builds rows through getGroupView and
 * getChildView. Each child row is inflated from one of two layouts, chosen by the item's type, and
 * is tagged with that type so a recycled row of another type is inflated again. getChildType and
 * getChildTypeCount report the same type numbers to the list for its own recycling.
 * setAboutContent swaps in new sections and redraws.
 */
package com.alvovio.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.rest.models.constant.AboutItem;
import com.alvovio.app.rest.models.constant.AboutSection;

import java.util.List;

public class AboutAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setAboutContent or the two-argument constructor supplies it; the count methods
     * report zero while it is null.
     */
    protected List<AboutSection> sections = null;
    protected Context context;
    /**
     * Created on the first child inflation and reused after that.
     */
    protected LayoutInflater layoutInflater = null;

    public AboutAdapter(Context c) {
        context = c;
    }

    public AboutAdapter(Context c, List<AboutSection> sections) {
        this.context = c;
        this.sections = sections;
    }

    @Override
    public int getGroupCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Returns zero when there are no sections or the section has no item list.
        return sections != null && sections.size() >= groupPos && sections.get(groupPos).getAboutItems() != null ? sections.get(groupPos).getAboutItems().size() : 0;
    }

    @Override
    public AboutSection getGroup(int groupPos) {
        return sections != null ? sections.get(groupPos) : null;
    }

    @Override
    public AboutItem getChild(int groupPos, int childPos) {
        return sections != null && sections.get(groupPos) != null && sections.get(groupPos).getAboutItems() != null ? sections.get(groupPos).getAboutItems().get(childPos) : null;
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
        AboutSection aboutSection = getGroup(groupPos);
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            // Inflated with no parent, so root layout attributes that need a parent are not
            // applied.
            convertView = inf.inflate(R.layout.exp_list_header, null);
        }
        // A section without a title leaves the header with whatever text a recycled view already
        // had.
        if (aboutSection != null && aboutSection.getSectionTitle() != null) {
            TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_exp_list_header);
            if(tvHeader != null) {
                tvHeader.setText(aboutSection.getSectionTitle());
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        AboutItem item = getChild(groupPos, childPos);
        int type = item.getType();
        // The tag holds the type as a boxed Integer. Example: a row built for type 2 and reused
        // for a type 0 item has tag 2, which is not equal to 0, so the text layout is inflated
        // again.
        if (convertView == null || !convertView.getTag().equals(item.getType())) {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(context);
            }
                // 0 = plain text, 1 = text with author, 2 = link image
                switch (type) {
                    case 0:
                    case 1:
                        // Types 0 and 1 share the text layout; the author line is toggled further
                        // down.
                        convertView = layoutInflater.inflate(R.layout.about_item_text, parent, false);
                        break;
                    case 2:
                        convertView = layoutInflater.inflate(R.layout.about_item_url, parent, false);
                        break;
                }
            // Stored so the next reuse can compare it with the new item's type.
            convertView.setTag(item.getType());
        }
        if (type == 2) {
            ImageView ivLink = (ImageView) convertView.findViewById(R.id.iv_about_url);
            // The image name is turned into a drawable id at runtime through getImageId.
            ivLink.setImageResource(getImageId(item.getImageName()));
        } else {
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_about_text_content);
            TextView tvAuthor = (TextView) convertView.findViewById(R.id.tv_about_text_author);
            // The content is parsed as HTML, so any markup in it shows as formatted text.
            tvContent.setText(Html.fromHtml(item.getContent()));
            if (type == 1) {
                tvAuthor.setText(item.getAuthor());
                tvAuthor.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so plain-text rows leave no empty space for the
                // author line.
                tvAuthor.setVisibility(View.GONE);
            }
        }
        if(convertView != null){
            View vDivider = convertView.findViewById(R.id.v_about_divider);
            // The last child of a group gets no divider below it, so no line sits above the next
            // header.
            if(isLastChild){
                vDivider.setVisibility(View.GONE);
            }else {
                vDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Replaces the whole list and notifies, so every group is rebuilt.
     */
    public void setAboutContent(List<AboutSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    private int getImageId(String imageName) {
        // Looks the name up among the app's drawable resources; getIdentifier returns 0 when no
        // drawable has that name.
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Returns the item's type, or 0 when any level is missing or out of range. Those cases
        // therefore map to the text layout.
        return sections != null && sections.size() > groupPosition && sections.get(groupPosition) != null && sections.get(groupPosition).getAboutItems() != null && sections.get(groupPosition).getAboutItems().size() > childPosition && sections.get(groupPosition).getAboutItems().get(childPosition) != null ? sections.get(groupPosition).getAboutItems().get(childPosition).getType() : 0;
    }

    @Override
    public int getChildTypeCount() {
        // Matches the three type values, 0, 1 and 2, that getChildView handles.
        return 3;
    }
}
