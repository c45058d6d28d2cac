/*
 * Feeds a RecyclerView with one of two video lists, chosen once by the isLatest flag: YouTube
 * videos or playlist entries. Each row shows a thumbnail loaded with Glide, a title, and the
 * publish time written relative to now by PrettyTime. The row layout follows the view setting held
 * in PrefManager, which is read again each time a view type is asked for. A layout toggle followed
 * by a full refresh therefore switches every row. A tap sends the whole current list and the
 * tapped position to VideoDetailActivity, and addSearchedData swaps in a filtered list.
 */
package com.drasato.mbctv.videos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.FontCache;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.ListPass;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

    /**
     * Only one of these two lists is read, picked by isLatest; the other is held but ignored by
     * binding, counting and clicks.
     */
    private List<YoutubeVideos> videosList;
    private List<PlayListVideos> playListVideos;
    private Activity mActivity;
    private PrefManager pref;
    /**
     * Holds the most recently inflated row only so onCreateViewHolder can hand it to the holder;
     * nothing else reads it.
     */
    private View itemView;
    private boolean isLatest;


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose the
     * compact or the expanded row layout.
     */
    private final static int NORMAL = 0;
    private final static int EXPANDED = 1;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, date;
        private ImageView image;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            image = view.findViewById(R.id.thumb);
        }
    }

    /**
     * The activity serves as Glide's lifecycle owner, as the context for fonts, strings and
     * preferences, and as the starter of the detail screen.
     */
    VideosAdapter(List<YoutubeVideos> videosList, Activity mActivity, List<PlayListVideos> playListVideos, boolean isLatest) {
        this.videosList = videosList;
        this.mActivity = mActivity;
        pref = new PrefManager(mActivity);
        this.isLatest = isLatest;
        this.playListVideos = playListVideos;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A view type other than NORMAL or EXPANDED would reuse the previous itemView, but
        // getItemViewType only returns these two.
        if (viewType == NORMAL)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_videos, parent, false);
        else if (viewType == EXPANDED)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_videos_expand, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // The font name comes from a string resource, and FontCache is asked for it on every bind.
        final Typeface typeface = FontCache.get(mActivity.getString(R.string.font), mActivity);
        // PrettyTime formats a Date relative to the current time, so a video published two days
        // earlier shows as a phrase like "2 days ago".
        PrettyTime time = new PrettyTime();

        holder.title.setTypeface(typeface);
        holder.date.setTypeface(typeface);


        if (isLatest) {
            // The medium thumbnail URL is loaded, and the same drawable is shown while loading and
            // when loading fails.
            Glide.with(mActivity)
                    .load(videosList.get(position).getSnippet().getThumbnails().getMedium().getImageUrl())
                    .apply(RequestOptions.errorOf(R.drawable.image)
                            .placeholder(R.drawable.image)
                            .centerInside()
                            .optionalCenterCrop())
                    .listener(new RequestListener<Drawable>() {
                        // Both listener methods return false, so Glide goes on to put the result
                        // or error drawable into the view as usual.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.image);

            holder.title.setText(videosList.get(position).getSnippet().getTitle());
            // Utils turns the published-at string into milliseconds, which are wrapped in a Date
            // for PrettyTime.
            holder.date.setText(time.format(new Date(Utils.timeStringtoMilis(videosList.get(position).getSnippet().getPublishedAt()))));
        } else {
            Glide.with(mActivity)
                    .load(playListVideos.get(position).getSnippetPlaylist().getThumbnails().getMedium().getImageUrl())
                    .apply(RequestOptions.errorOf(R.drawable.image)
                            .placeholder(R.drawable.image)
                            .centerInside()
                            .optionalCenterCrop())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.image);

            holder.title.setText(playListVideos.get(position).getSnippetPlaylist().getTitle());
            holder.date.setText(time.format(new Date(Utils.timeStringtoMilis(playListVideos.get(position).getSnippetPlaylist().getPublishedAt()))));
        }


        // The position is read at tap time with getAdapterPosition rather than captured at bind
        // time, so it matches the list as it stands when tapped.
        holder.itemView.setOnClickListener(v -> {
            if (isLatest) {
                try {
                    ListPass pass = new ListPass();
                    // The whole current list, filtered or not, is sent, so the position refers to
                    // an entry of the list sent with it.
                    pass.setVideosList(videosList);
                    Intent intent = new Intent(mActivity, VideoDetailActivity.class);
                    intent.putExtra("data", pass);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("isLatest", isLatest);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ListPass pass = new ListPass();
                    pass.setPlayListVideos(playListVideos);
                    Intent intent = new Intent(mActivity, VideoDetailActivity.class);
                    intent.putExtra("data", pass);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("isLatest", isLatest);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

        // Utils animates each row every time it is bound, including rows reused while scrolling.
        Utils.animateView(holder.itemView);

    }

    @Override
    public int getItemCount() {

        // The count follows the same flag as binding, so it always matches the list being shown.
        if (isLatest) {
            return videosList.size();
        } else {
            return playListVideos.size();
        }
    }

    /**
     * Only the list matching isLatest is replaced, and the other argument is ignored.
     * notifyDataSetChanged rebinds every row because a filter result can change any row.
     */
    void addSearchedData(List<YoutubeVideos> videos, List<PlayListVideos> playListVideosList) {
        if (isLatest) {
            this.videosList = videos;
        } else {
            this.playListVideos = playListVideosList;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Any stored view value other than the normal string counts as expanded. The setting is
        // read on each call, so after it changes, notifyDataSetChanged makes rows use the other
        // layout.
        if (pref.getView().equals(mActivity.getString(R.string.normal))) {
            return NORMAL;
        } else {
            return EXPANDED;
        }

    }

}
