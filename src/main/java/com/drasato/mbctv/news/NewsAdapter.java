/*
 * Binds a list of NewsFeed items to RecyclerView rows showing a picture, title, HTML description
 * and relative publish time. Each bind takes the thumbnail from the first image-like link in the
 * full description, strips img tags from the text and sets a click handler. A tap passes the whole
 * list as JSON to NewsDetailsActivity, opened at the tapped position.
 */
package com.drasato.mbctv.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.FontCache;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.newsfeed.NewsFeed;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private List<NewsFeed> newsFeedList;
    /**
     * One PrettyTime instance, made in the constructor, formats every row's date relative to now.
     */
    private final PrettyTime prettyTime;

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int listPosition) {

        // The font name comes from a string resource and the Typeface from FontCache; it is
        // applied to all three text views on every bind.
        String mFontNews = holder.itemView.getContext().getString(R.string.font_news);

        Typeface fontNews = FontCache.get(mFontNews, holder.itemView.getContext());

        holder.video_desc.setTypeface(fontNews);
        holder.video_title.setTypeface(fontNews);
        holder.video_date.setTypeface(fontNews);

        String[] imagesUrlArray = Utils.extractLinks(newsFeedList.get(listPosition).

                getFullDescription());

        // A recycled holder must not keep the previous item's image
        boolean imageLoaded = false;
        // Takes the first link whose text contains .jpeg, .png or .jpg anywhere, e.g. "a.jpg?x=1"
        // matches; the break ignores later matches.
        if (imagesUrlArray.length > 0) {
            for (String image : imagesUrlArray) {
                if (image.contains(".jpeg") || image.contains(".png") || image.contains(".jpg")) {
                    loadImage(image, holder);
                    imageLoaded = true;
                    break;
                }
            }
        }
        // An empty path gives Glide nothing to fetch, so the row falls back to the shared
        // placeholder/error drawable.
        if (!imageLoaded) {
            loadImage("", holder);
        }

        // Removes opening img tags (lazily up to the first >) and closing img tags, e.g. "A<img
        // src='x.jpg'>B" becomes "AB", so fromHtml renders text only while the picture goes to iv.
        String content = newsFeedList.get(listPosition).getFullDescription().
                replaceAll("(<(/)img>)|(<img.+?>)", "");

        holder.video_desc.setText(Html.fromHtml(content));


        holder.video_title.setText(Html.fromHtml(newsFeedList.get(listPosition).getTitle()));
        // Utils.newsDateinMillis turns the publish date string into milliseconds, which PrettyTime
        // renders as text like "3 hours ago".
        holder.video_date.setText(prettyTime.format(new Date(Utils.newsDateinMillis(newsFeedList.get
                (listPosition).getPubDate()))));
        System.out.println(Utils.newsDateinMillis(newsFeedList.get(listPosition).getPubDate()));

        holder.itemView.setOnClickListener(v -> {
            Gson mGson = new Gson();
            try {
                Intent intent = new Intent(holder.itemView.getContext(), NewsDetailsActivity.class);
                // getAdapterPosition is read at click time rather than the bound listPosition, so
                // moves after binding are respected.
                intent.putExtra("position", holder.getAdapterPosition());
                // The entire list is passed so the details pager can swipe across all items; any
                // exception here shows a snackbar instead of crashing.
                intent.putExtra("item", mGson.toJson(newsFeedList));
                holder.itemView.getContext().startActivity(intent);
            } catch (Exception ex) {
                Utils.showSnackView(holder.itemView.getContext().getString(R.string.error_occurred), holder.itemView);
            }
        });

        Utils.animateView(holder.itemView);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView video_title, video_desc, video_date;


        MyViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.imageView3);
            video_title = view.findViewById(R.id.video_title);
            video_desc = view.findViewById(R.id.video_desc);
            video_date = view.findViewById(R.id.video_date);

        }


    }

    NewsAdapter(List<NewsFeed> newsFeedList) {
        this.newsFeedList = newsFeedList;
        prettyTime = new PrettyTime();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_news, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The same drawable serves as placeholder while loading and as error image on failure,
     * centered inside the ImageView.
     */
    private void loadImage(String path, MyViewHolder holder) {
        RequestOptions requestOptions = new RequestOptions()
                .centerInside()
                .optionalCenterCrop()
                .error(R.drawable.image)
                .placeholder(R.drawable.image);
        Glide.with(holder.itemView.getContext())
                .load(path)
                .apply(requestOptions)
                .into(holder.iv);
    }


    @Override
    public int getItemCount() {
        return newsFeedList.size();
    }

}
