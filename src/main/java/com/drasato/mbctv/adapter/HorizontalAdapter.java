/*
 * Builds the vertical list of rows on a home screen. Row 0 shows the latest videos from
 * videosList, and each later row n shows the playlist at index n - 1 of playlistWithVideos. Each
 * row hosts a horizontal RecyclerView that HorizontalListAdapter fills. Binding a playlist row
 * gives that row a fresh slot in newPlayListWithoutPrivateVideo and, when the network is up,
 * starts an asynchronous fetch. The fetch fills the slot with the playlist's videos that have
 * thumbnails, newest first, and then attaches the inner adapter. The row's "view all" link sends
 * either videosList or that slot as JSON to VideosFragment, so the slot array is state shared by
 * bind, the fetch callback and the click handler.
 */
package com.drasato.mbctv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.FontCache;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.PlayListDash;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;
import com.drasato.mbctv.model.youtubePlaylist.response.PlayListVideosResponse;
import com.drasato.mbctv.retrofitHelper.ApiClient;
import com.drasato.mbctv.retrofitHelper.ApiInterface;
import com.drasato.mbctv.videos.VideosFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Item count is one more than the number of playlists because position 0 is the latest-videos row,
 * so every playlist index below is position - 1.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

    private Activity mActivity;
    private List<YoutubeVideos> videosList;
    /**
     * One slot per playlist, indexed by row position - 1. Each bind of the row puts a new empty
     * list here, the fetch callback fills it, and the "view all" click reads it.
     */
    private List<PlayListVideos>[] newPlayListWithoutPrivateVideo;
    private List<PlayListDash> playlistWithVideos;
    /**
     * Holds the item list of the most recent successful response and is shared by every fetch this
     * adapter starts.
     */
    private List<PlayListVideos> playLists = new ArrayList<>();
    private PrefManager pref;
    private Gson gson;

    /**
     * @param mActivity:             Activity used to inflate rows and start screens.
     * @param videosList:            List of youtube videos.
     * @param playlistWithVideos:    List of playlists.
     */
    public HorizontalAdapter(Activity mActivity, List<YoutubeVideos> videosList, List<PlayListDash> playlistWithVideos) {
        this.mActivity = mActivity;
        this.videosList = videosList;
        this.playlistWithVideos = playlistWithVideos;
        // Java cannot create an array of List<PlayListVideos> directly, so a raw ArrayList array
        // is used. Its length is fixed to the playlist count at construction, so the row count
        // must not grow afterwards or position - 1 runs past the end.
        newPlayListWithoutPrivateVideo = new ArrayList[playlistWithVideos.size()];
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_horizontal, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Gson and PrefManager are rebuilt on each bind and kept in fields; the click listener
        // reads gson from the field when the click happens.
        gson = new Gson();
        pref = new PrefManager(mActivity);

        Typeface type = FontCache.get(mActivity.getString(R.string.font), mActivity);
        holder.itemName.setTypeface(type, Typeface.BOLD);

        // A new horizontal layout manager is set on every bind, so a recycled holder always
        // scrolls sideways.
        holder.itemData.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

        holder.itemViewAll.setOnClickListener(v -> {

            // The row is read at click time with getAdapterPosition, not from the bound position,
            // so the intent matches the row the holder shows now. For example, a click on row 3
            // sends slot 2 and the title of playlistWithVideos.get(2).
            if (holder.getAdapterPosition() == 0) {
                Intent intent = new Intent(mActivity, VideosFragment.class);
                intent.putExtra("data", gson.toJson(videosList));
                intent.putExtra("latest", true);
                intent.putExtra("title", mActivity.getString(R.string.latest_videos));
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, VideosFragment.class);
                // The JSON is whatever the slot holds at click time, which is an empty list until
                // the row's fetch has filled it.
                intent.putExtra("data", gson.toJson(newPlayListWithoutPrivateVideo[holder.getAdapterPosition() - 1]));
                intent.putExtra("latest", false);
                intent.putExtra("title", playlistWithVideos.get(holder.getAdapterPosition() - 1).getTitle());
                mActivity.startActivity(intent);
            }
        });

        if (position == 0) {

            holder.itemName.setText(R.string.latest_videos);

            // The latest row only shows videosList, so no playlist is needed here
            List<PlayListVideos> firstPlayList = newPlayListWithoutPrivateVideo.length > 0
                    ? newPlayListWithoutPrivateVideo[position] : null;
            // With isLatest true the inner adapter reads videosList and shows at most its first
            // ten items.
            HorizontalListAdapter horizontalListAdapter = new HorizontalListAdapter(
                    mActivity, videosList, firstPlayList, true);
            holder.itemData.setAdapter(horizontalListAdapter);

        } else {

            // A new list object on every bind gives the slot a new identity. The fetch callback
            // compares against that identity to tell whether the row was bound again before its
            // response came back.
            newPlayListWithoutPrivateVideo[position - 1] = new ArrayList<>();

            holder.itemName.setText(playlistWithVideos.get(position - 1).getTitle());

            // With no network no request is sent, the slot stays empty and no inner adapter is set
            // on this pass.
            if (Utils.isNetworkAvailable(mActivity)) {
                fetchPlaylistVideos(playlistWithVideos.get(position - 1).getPlayListId(), holder, position);
            }
        }

        Utils.animateView(holder.itemView);
    }

    /**
     * Fetch the videos of a playlist, newest first, and bind those with thumbnails to the row.
     *
     * @param playListId:          id of playlist
     * @param myViewHolder:        to bind adapter view
     * @param position:            row that the fetch is for; its slot is kept here, so a later bind
     *                             of the row, or of the holder to another row, gets none of these
     *                             videos
     */
    private void fetchPlaylistVideos(String playListId, MyViewHolder myViewHolder, int position) {

        // The spinner stays visible until the response or failure callback hides it.
        myViewHolder.progressBar.setVisibility(View.VISIBLE);
        // The slot is captured here, so the callback fills the list this bind created even if the
        // row has been given a newer slot in the meantime.
        List<PlayListVideos> slot = newPlayListWithoutPrivateVideo[position - 1];

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The request path is built by joining two string resources with the playlist id and the
        // key from Utils.getApiKey.
        Call<PlayListVideosResponse> call = apiService.videoList(mActivity.getString(R.string.playListApiBegin) + playListId + mActivity.getString(R.string.youtube_fetchKey) + Utils.getApiKey(mActivity));
        call.enqueue(new Callback<PlayListVideosResponse>() {
            @Override
            public void onResponse(@NonNull Call<PlayListVideosResponse> call, @NonNull Response<PlayListVideosResponse> response) {

                // The spinner is hidden first, so it disappears on both the success and the error
                // branch.
                myViewHolder.progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        playLists = response.body().getPlayListVideosList();
                    }

                    // The sort puts items in ascending order of the published time, and the
                    // reverse then turns that into newest first.
                    Collections.sort(playLists, (play1, play2) -> play1.getSnippetPlaylist().getPublishedAt().compareTo(play2.getSnippetPlaylist().getPublishedAt()));
                    Collections.reverse(playLists);

                    // Only items with non-null thumbnails are kept. The try sits inside the loop,
                    // so an item whose snippet chain throws is skipped and the rest are still
                    // checked; for example, five items with one lacking thumbnails leave four in
                    // the slot.
                    for (int i = 0; i < playLists.size(); i++) {
                        try {
                            if (playLists.get(i).getSnippetPlaylist().getThumbnails() != null) {
                                slot.add(playLists.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {

                        // isLatest false makes the inner adapter read this filtered slot instead
                        // of videosList. The holder takes it only while it still shows this row
                        // and the row has not been bound again since.
                        if (myViewHolder.getAdapterPosition() == position && newPlayListWithoutPrivateVideo[position - 1] == slot) {
                            // With isLatest false the inner adapter reads this filtered slot and
                            // shows up to ten of its items.
                            HorizontalListAdapter horizontalListAdapter = new HorizontalListAdapter(
                                    mActivity, videosList, slot, false);
                            myViewHolder.itemData.setAdapter(horizontalListAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-success HTTP status shows an error toast and leaves the slot empty.
                    Utils.showToast(mActivity.getString(R.string.error_occurred), mActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PlayListVideosResponse> call, @NonNull Throwable t) {
                // On a transport failure the spinner is hidden and a network toast is shown; the
                // slot stays empty.
                myViewHolder.progressBar.setVisibility(View.GONE);
                Utils.showToast(mActivity.getString(R.string.network_connection), mActivity);
            }
        });

    }

    @Override
    public int getItemCount() {
        return playlistWithVideos.size() + 1;
    }

    /**
     * Caches the row's title, "view all" link, inner list and spinner so each bind avoids repeated
     * view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        TextView itemViewAll;
        RecyclerView itemData;
        ProgressBar progressBar;

        MyViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.item_name);
            itemViewAll = itemView.findViewById(R.id.view_all);
            itemData = itemView.findViewById(R.id.data_item);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
