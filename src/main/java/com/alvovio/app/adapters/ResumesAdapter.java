/*
 * Shows a paged list of resume posts, each row with a title, a country and an avatar. Binding one
 * of the last rows calls the NextPageListener once, and isLoading blocks further calls until
 * addPosts appends the next page. If a post has a thumbnail, the avatar loads it through the image
 * loader and hands the bitmap to the AvatarView when loading completes. Otherwise the author's
 * nickname is given to the avatar as text. Rows are recycled with a ViewHolder kept in the view
 * tag.
 */
package com.alvovio.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.rest.models.ShortPost;
import com.alvovio.app.views.AvatarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ResumesAdapter extends BaseAdapter {
    protected Context context;
    protected List<ShortPost> posts;
    protected LayoutInflater li;
    /**
     * Package-private; it is set and cleared through setNextPageListener and
     * removeNextPageListener.
     */
    NextPageListener nextPageListener;
    private int LIST_THRESHOLD = 3;

    /**
     * Set when a page request fires and cleared only by addPosts, so requests go out one at a
     * time.
     */
    private boolean isLoading = false;


    public ResumesAdapter(Context c, List<ShortPost> posts) {
        this.posts = posts;
        this.context = c;
        this.li = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (posts != null) {
            ShortPost post = getItem(position);
            // Example: with 10 posts, binding position 8 or 9 fires a request (both are above 7),
            // while position 7 does not.
            if (position > posts.size() - LIST_THRESHOLD && !isLoading && nextPageListener != null) {
                // Set before the callback, so a row bound during the callback cannot fire again.
                isLoading = true;
                nextPageListener.getNextPage();
            }
            // Declared final so the anonymous loading listener below can use it.
            final ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated with no parent, so root layout attributes that need a parent are not
                // applied.
                convertView = li.inflate(R.layout.resume_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvResumeTitle = (TextView) convertView.findViewById(R.id.tv_resume_title);
                viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_resume_location);
                viewHolder.ivPicture = (AvatarView) convertView.findViewById(R.id.iv_resume_picture);
                viewHolder.ivLocationIcon = (ImageView) convertView.findViewById(R.id.iv_resume_location_icon);
                convertView.setTag(viewHolder);
            }
            viewHolder.tvResumeTitle.setText(Html.fromHtml(post.getTitlePlain()));
            // The country shows only when its first value exists and is not empty; otherwise both
            // the text and its icon are hidden.
            if (post.getCustomFields().get("geo_short_address_country") != null && post.getCustomFields().get("geo_short_address_country").get(0) != null && !post.getCustomFields().get("geo_short_address_country").get(0).equals("")) {
                viewHolder.tvLocation.setText(post.getCustomFields().get("geo_short_address_country").get(0));
                viewHolder.tvLocation.setVisibility(View.VISIBLE);
                viewHolder.ivLocationIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLocation.setVisibility(View.GONE);
                viewHolder.ivLocationIcon.setVisibility(View.GONE);
            }
            if (post.getThumbnail() != null && !post.getThumbnail().isEmpty()) {
                // Clears any text and sets a placeholder first, so a recycled row does not show
                // the previous post's avatar while loading.
                viewHolder.ivPicture.setText(null);
                viewHolder.ivPicture.setImageResource(R.drawable.ic_empty_placeholder);
                // Once loading finishes, the listener passes the decoded bitmap to
                // AvatarView.updateImage for this row's holder.
                ImageLoader.getInstance().displayImage(post.getThumbnail(), viewHolder.ivPicture, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        viewHolder.ivPicture.updateImage(loadedImage);
                    }
                });
            } else if (post.getAuthor() != null && post.getAuthor().getNickname() != null) {
                // With no thumbnail, the author's nickname is given to the avatar as text.
                viewHolder.ivPicture.setText(post.getAuthor().getNickname());
            } else {
                viewHolder.ivPicture.setText(" ");
            }
        }
        return convertView;
    }

    private void setDefaultPicture(ImageView ivPicture, String text) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#00FF00"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, 100, 100, backgroundPaint);

        Paint textPaint = new Paint();
        canvas.drawPaint(textPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        canvas.drawText(text, 70, 30, textPaint);
        ivPicture.setImageDrawable(new BitmapDrawable(bitmap));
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



    private class ViewHolder {
        TextView tvResumeTitle;
        TextView tvLocation;

        AvatarView ivPicture;
        ImageView ivLocationIcon;
    }

    /**
     * Does not notify the list; the view updates only once notifyDataSetChanged is called.
     */
    public void setPosts(List<ShortPost> posts) {
        this.posts = posts;
    }

    /**
     * Requires a non-null list from the constructor or setPosts, and appends to that same list
     * object. It then clears isLoading so the next page can be requested.
     */
    public void addPosts(List<ShortPost> postsToAdd) {
        posts.addAll(postsToAdd);
        isLoading = false;
    }

    public void setNextPageListener(NextPageListener listener) {
        nextPageListener = listener;
    }

    /**
     * After this, scrolling to the end no longer requests pages.
     */
    public void removeNextPageListener() {
        nextPageListener = null;
    }

    /**
     * Called by the adapter when binding comes within LIST_THRESHOLD rows of the end.
     */
    public interface NextPageListener {
        void getNextPage();
    }
}
