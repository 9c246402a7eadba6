/*
 * Shows a paged list of job posts, one row per ShortPost, with title, job type badge, salary,
 * country, date and thumbnail. Binding a row near the end of the list asks the NextPageListener
 * for more posts. isLoading then blocks further requests until addPosts appends the next page and
 * clears it. setPosts and addFeatured replace the list, while addPosts appends to it. Rows are
 * recycled through a ViewHolder stored in the view tag, so each optional field is explicitly shown
 * or hidden on every bind.
 */
package com.alvovio.app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.helpers.JobTypeColor;
import com.alvovio.app.rest.models.ShortPost;
import com.alvovio.app.views.AvatarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class JobsAdapter extends BaseAdapter {
    protected Context context;
    protected List<ShortPost> posts;
    protected LayoutInflater li;
    protected NextPageListener nextPageListener = null;
    /**
     * How many trailing positions trigger a next-page request.
     */
    private int LIST_THRESHOLD = 3;

    /**
     * Set when a page request fires and cleared only by addPosts, so requests go out one at a
     * time.
     */
    private boolean isLoading = false;


    public JobsAdapter(Context c, List<ShortPost> posts) {
        this.posts = posts;
        this.context = c;
        this.li = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (posts != null) {
            ShortPost post = getItem(position);
            // Example: with 20 posts and a threshold of 3, binding position 18 or 19 fires (both
            // are above 17), while position 17 does not.
            if(position > posts.size() - LIST_THRESHOLD && !isLoading && nextPageListener != null){
                // Set before the callback, so a row bound during the callback cannot fire a second
                // request.
                isLoading = true;
                nextPageListener.getNextPage();
            }
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = li.inflate(R.layout.job_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvJobTitle = (TextView) convertView.findViewById(R.id.tv_job_title);
                viewHolder.tvJobType = (TextView) convertView.findViewById(R.id.tv_job_type);
                viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tv_salary);
                viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_job_location);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_list_date);
                viewHolder.ivPicture = (AvatarView) convertView.findViewById(R.id.iv_list_picture);
                viewHolder.ivLocationIcon = (ImageView) convertView.findViewById(R.id.iv_location_icon);
                viewHolder.ivBtcIcon = (ImageView) convertView.findViewById(R.id.iv_btc);
                convertView.setTag(viewHolder);
            }
            viewHolder.tvJobTitle.setText(Html.fromHtml(post.getTitlePlain()));
            if (!post.getTaxonomyJobType().isEmpty()) {
                viewHolder.tvJobType.setVisibility(View.VISIBLE);
                viewHolder.tvJobType.setText(post.getTaxonomyJobType().get(0).getTitle());
                String slug = post.getTaxonomyJobType().get(0).getSlug();
                // Only the first job type is shown, and its badge colour is chosen from that
                // type's slug.
                int color = JobTypeColor.getColorForJob(slug);
                // mutate gives this view its own copy of the background, so recolouring it does
                // not tint other views that share the same drawable.
                GradientDrawable jobTypeBackground = (GradientDrawable) viewHolder.tvJobType.getBackground().mutate();
                jobTypeBackground.setColor(color);
            } else {
                viewHolder.tvJobType.setVisibility(View.GONE);
            }
            if (!post.getTaxonomyJobSalary().isEmpty()) {
                // Strips "฿" from the first salary title; the separate icon is shown next to the
                // number instead.
                String salary = post.getTaxonomyJobSalary().get(0).getTitle().replace("฿", "");
                viewHolder.tvSalary.setText(salary);
                viewHolder.ivBtcIcon.setVisibility(View.VISIBLE);
                viewHolder.tvSalary.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvSalary.setVisibility(View.GONE);
                viewHolder.ivBtcIcon.setVisibility(View.GONE);
            }
            // Custom fields map keys to lists of values; only the first value is shown.
            if (post.getCustomFields().get("geo_short_address_country") != null) {
                viewHolder.tvLocation.setText(post.getCustomFields().get("geo_short_address_country").get(0));
                viewHolder.tvLocation.setVisibility(View.VISIBLE);
                viewHolder.ivLocationIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLocation.setVisibility(View.GONE);
                viewHolder.ivLocationIcon.setVisibility(View.GONE);
            }
            // Formats the post date as year-month-day in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            viewHolder.tvDate.setText(sdf.format(post.getDate()));
            if (post.getThumbnail() != null && !post.getThumbnail().isEmpty()) {
                // Clears any text and sets a placeholder first, so a recycled row does not show
                // the previous post's picture while the new one loads.
                viewHolder.ivPicture.setText(null);
                viewHolder.ivPicture.setImageResource(R.drawable.ic_empty_placeholder);
                ImageLoader.getInstance().displayImage(post.getThumbnail(), viewHolder.ivPicture);
            } else {
                viewHolder.ivPicture.setText(" ");
            }
        }
        // When posts is null, the given convertView is returned unchanged, even if it is null.
        return convertView;
    }

    @Override
    public int getCount() {
        return posts != null ? posts.size() : 0;
    }

    @Override
    public ShortPost getItem(int position) {
        // Not guarded against a null list; getCount reports 0 in that case.
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the list; the view updates only once notifyDataSetChanged is called.
     */
    public void setPosts(List<ShortPost> posts) {
        this.posts = posts;
    }

    /**
     * Appends to the current list object, which is the caller's own list, or adopts the new list
     * when there is none. It then clears isLoading, so reaching the end again can request another
     * page.
     */
    public void addPosts(List<ShortPost> postsToAdd) {
        //Pagination
        if(posts != null) {
            posts.addAll(postsToAdd);
        }else {
            posts = postsToAdd;
        }
        isLoading = false;
    }

    public void setNextPageListener(NextPageListener listener){
        nextPageListener = listener;
    }
    /**
     * Replaces the posts with the given list, just like setPosts.
     */
    public void addFeatured(List<ShortPost> featured) {
        setPosts(featured);
    }

    /**
     * After this, scrolling to the end no longer requests pages.
     */
    public void removeNextPageListener(){
        nextPageListener = null;
    }

    private class ViewHolder {
        TextView tvJobTitle;
        TextView tvJobType;
        TextView tvSalary;
        TextView tvLocation;
        TextView tvDate;
        AvatarView ivPicture;
        ImageView ivLocationIcon;
        ImageView ivBtcIcon;
    }

    /**
     * Called by the adapter when binding comes within LIST_THRESHOLD rows of the end.
     */
    public interface NextPageListener{
        void getNextPage();
    }
}
