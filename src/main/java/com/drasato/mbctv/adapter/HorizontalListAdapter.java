/*
 * Binds the cards of one horizontal row. With isLatest true it reads videosList, otherwise
 * newPlayList, and it shows at most the first ten items of that list. Each card loads the item's
 * high-resolution thumbnail through Glide, with a placeholder and an error image, and shows its
 * title in a font from FontCache. Tapping a card wraps the whole chosen list, not just the ten
 * shown, in a ListPass. It then opens VideoDetailActivity with that list, the tapped position and
 * the isLatest flag.
 */
package com.drasato.mbctv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.FontCache;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.ListPass;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;
import com.drasato.mbctv.videos.VideoDetailActivity;

import java.util.List;

public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.MyViewHolder> {

    private Activity mActivity;
    private List<YoutubeVideos> videosList;
    private List<PlayListVideos> newPlayList;
    private Typeface font;
    /**
     * Set once at construction; it picks which of the two lists every bind, click and count reads.
     */
    private boolean isLatest;

    /**
     * @param mActivity:             Activity or context for Glide to bind image.
     * @param videosList:            Latest youtube videos list to bind.
     * @param newPlayList:           playlist items to bind.
     * @param isLatest:              latest videos or not
     */
    HorizontalListAdapter(Activity mActivity, List<YoutubeVideos> videosList, List<PlayListVideos> newPlayList, boolean isLatest) {
        this.mActivity = mActivity;
        this.videosList = videosList;
        this.newPlayList = newPlayList;
        this.isLatest = isLatest;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_horizontal_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The font is fetched on each bind and kept in a field; FontCache.get is called with the
        // font name and the activity.
        font = FontCache.get(mActivity.getString(R.string.font_news), mActivity);
        holder.textView.setTypeface(font);

        // A null anywhere in the snippet, thumbnail or title chain throws here; the exception is
        // caught and printed, so one incomplete item does not stop the other cards from binding.
        try {
            if (isLatest) {

                // The placeholder shows while the image loads and the same drawable replaces it if
                // loading fails.
                Glide.with(mActivity)
                        .load(videosList.get(position).getSnippet().getThumbnails().getHigh().getImageUrl())
                        .apply(new RequestOptions().optionalFitCenter().optionalCenterCrop()
                                .placeholder(R.drawable.image)
                                .error(R.drawable.image))
                        .into(holder.imageView);

                holder.textView.setText(videosList.get(position).getSnippet().getTitle());

            } else {

                Glide.with(mActivity)
                        .load(newPlayList.get(position).getSnippetPlaylist().getThumbnails().getHigh().getImageUrl())
                        .apply(new RequestOptions().optionalFitCenter().optionalCenterCrop()
                                .placeholder(R.drawable.image)
                                .error(R.drawable.image))
                        .into(holder.imageView);

                holder.textView.setText(newPlayList.get(position).getSnippetPlaylist().getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click reads getAdapterPosition when it happens. That value indexes the full list
        // passed to the detail screen, so the tapped item is found there even though only ten
        // cards are shown.
        holder.itemView.setOnClickListener(v -> {
            if (isLatest) {
                try {
                    // putExtra accepts ListPass here only because it is Serializable or
                    // Parcelable; the detail screen reads it back from the "data" extra.
                    ListPass listPass = new ListPass();
                    listPass.setVideosList(videosList);

                    Intent intent = new Intent(mActivity, VideoDetailActivity.class);
                    intent.putExtra("data", listPass);
                    intent.putExtra("position", holder.getAdapterPosition());
                    // The flag tells the detail screen which of the two lists inside ListPass to
                    // read.
                    intent.putExtra("isLatest", isLatest);

                    mActivity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    ListPass listPass = new ListPass();
                    listPass.setPlayListVideos(newPlayList);

                    Intent intent = new Intent(mActivity, VideoDetailActivity.class);
                    intent.putExtra("data", listPass);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("isLatest", isLatest);

                    mActivity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        Utils.animateView(holder.itemView);
    }

    @Override
    public int getItemCount() {
        try {
            // The count is capped at ten: a list of 25 gives 10 cards and a list of 4 gives 4. If
            // the chosen list is null, size() throws, the exception is caught and 1 is returned.
            return isLatest ? videosList.size() > 10 ? 10 : videosList.size() : newPlayList.size() > 10 ? 10 : newPlayList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Caches the card's title and thumbnail views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itemImage);
            textView = itemView.findViewById(R.id.item_name);
        }
    }
}
