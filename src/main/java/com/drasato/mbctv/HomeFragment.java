/*
 * Builds the home screen: a ViewPager slider of live TV items that advances on a timer, and a
 * RecyclerView whose adapter combines channel videos with playlist data. When a network is
 * available, onCreateView starts the live-list request and the video request together. The video
 * callback then starts the playlist request on success or failure, so HorizontalAdapter is built
 * only after the filtered video list is ready. The live list feeds both the slider and the Live
 * menu action, which plays its first entry. The slider timer runs on its own thread, posts page
 * changes to the UI thread and is cancelled in onDestroyView.
 */
package com.drasato.mbctv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drasato.mbctv.adapter.HorizontalAdapter;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.player.VideoViewPlayer;
import com.drasato.mbctv.model.LiveTv;
import com.drasato.mbctv.model.PlayListDash;
import com.drasato.mbctv.model.response.LiveTvResponse;
import com.drasato.mbctv.model.response.PlayListDashResponse;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtube.response.YoutubeVideosResponse;
import com.drasato.mbctv.news.NewsActivity;
import com.drasato.mbctv.player.YouTubePlayerActivity;
import com.drasato.mbctv.retrofitHelper.ApiClient;
import com.drasato.mbctv.retrofitHelper.ApiInterface;
import com.drasato.mbctv.slider.SliderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private HorizontalAdapter horizontalAdapter;
    /**
     * Raw result of the last video response, before entries without an upload are dropped.
     */
    private List<YoutubeVideos> videosList;
    /**
     * Emptied and refilled by each successful fetchVideos call.
     */
    private List<YoutubeVideos> videosListWithVideos = new ArrayList<>();
    /**
     * Starts empty, so choosing Live before the live list arrives makes get(0) throw and playLive
     * shows the no_live_data toast.
     */
    private List<LiveTv> liveTvList = new ArrayList<>();
    /**
     * Passed to HorizontalAdapter together with videosListWithVideos once the playlist response
     * arrives.
     */
    private List<PlayListDash> playListDashList;
    private ProgressBar progressBar, progressBarVideos;
    private ViewPager viewPager;
    private TabLayout indicator;
    private Timer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate layout
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBarVideos = view.findViewById(R.id.progressBarVideos);
        viewPager = view.findViewById(R.id.viewPager);
        indicator = view.findViewById(R.id.indicator);
        // Vertical scrolling is switched off, so this list never scrolls vertically on its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        recyclerView.setHasFixedSize(true);

        if (getActivity() != null) {
            //Check for internet connectivity
            if (Utils.isNetworkAvailable(getActivity())) {
                // Both requests run at once; the playlist request is not started here but from
                // fetchVideos's callbacks.
                getLive();
                fetchVideos();
            } else {
                //There is no internet connection
                //Stop showing progress view
                progressBar.setVisibility(View.GONE);
                progressBarVideos.setVisibility(View.GONE);
                Utils.showToast(getString(R.string.network_connection), getActivity());
            }
        }

        return view;
    }

    private void getLive() {
        // progressBar tracks only this request; progressBarVideos covers the video and playlist
        // requests.
        progressBar.setVisibility(View.VISIBLE);
        String url = "http://apps.media-api.example/api_v3/api/tv/sliderlist";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LiveTvResponse> call = apiInterface.getLiveList(url);
        call.enqueue(new Callback<LiveTvResponse>() {
            @Override
            public void onResponse(Call<LiveTvResponse> call, Response<LiveTvResponse> response) {
                // Hidden for every response, including HTTP errors, which leave the slider unset.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            // Replaces the list that the slider adapter, SliderTimer and playLive
                            // read.
                            liveTvList = response.body().getLiveTvList();
                            setUpImageSlider();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After an exception the slider is set up again with whatever liveTvList
                        // now holds, but only while the fragment is still added.
                        if (!isAdded()) {
                            return;
                        }
                        setUpImageSlider();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveTvResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Each call starts a new Timer: the first advance comes after 4 s, then one every 6 s. The
     * timer stops when the view is destroyed, and a new view starts its own.
     */
    private void setUpImageSlider() {
        SliderAdapter adapter = new SliderAdapter(liveTvList);
        // The indicator follows the pager; true makes its tabs refresh when the adapter's data
        // changes.
        viewPager.setAdapter(adapter);
        indicator.setupWithViewPager(viewPager, true);

        // Timer runs SliderTimer on a background thread, which is why SliderTimer posts its page
        // change to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the live list never loaded, e.g. with no network or a failed request, so no
        // timer was started.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called only from fetchVideos's callbacks, so by then videosListWithVideos has been refilled
     * or left as it was.
     */
    private void getPlayListDashData() {
        progressBarVideos.setVisibility(View.VISIBLE);
        String url = "http://apps.media-api.example/api_v3/api/tv/playlist";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<PlayListDashResponse> call = apiInterface.getPlayList(url);
        call.enqueue(new Callback<PlayListDashResponse>() {
            @Override
            public void onResponse(Call<PlayListDashResponse> call, Response<PlayListDashResponse> response) {
                progressBarVideos.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        playListDashList = response.body().getPlayListDashList();
                        // A new adapter is built for each response; if the video request failed,
                        // the list passed in may be empty.
                        horizontalAdapter = new HorizontalAdapter(getActivity(), videosListWithVideos, playListDashList);
                        recyclerView.setAdapter(horizontalAdapter);
                    }
                } else if (getActivity() != null) {
                    Utils.showToast(getString(R.string.error_occurred), getActivity());
                }
            }

            @Override
            public void onFailure(Call<PlayListDashResponse> call, Throwable t) {
                progressBarVideos.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Utils.showToast(getString(R.string.error_occurred), getActivity());
                }
            }
        });
    }

    private void fetchVideos() {
        progressBarVideos.setVisibility(View.VISIBLE);
        // The request URL is the concatenation of four string resources and the key from Utils, in
        // this order.
        String liveUrl = getString(R.string.youtube_fetch1) + getString(R.string.channelId) + getString(R.string.youtube_fetch2) + getString(R.string.youtube_fetchKey) + Utils.getApiKey(getActivity());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<YoutubeVideosResponse> call = apiInterface.latestYoutubeVideos(liveUrl);
        call.enqueue(new Callback<YoutubeVideosResponse>() {
            @Override
            public void onResponse(Call<YoutubeVideosResponse> call, Response<YoutubeVideosResponse> response) {
                progressBarVideos.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        videosList = response.body().getVideosList();
                        // Cleared only when a body arrived, so an HTTP error or a missing body
                        // keeps the previous filtered list.
                        videosListWithVideos.clear();
                        if (!videosList.isEmpty()) {
                            for (int i = 0; i < videosList.size(); i++) {

                                // Keeps entries whose content details have an upload: of five
                                // videos with two lacking one, three are kept.
                                if (videosList.get(i).getContentDetails().getUpload() != null) {
                                    videosListWithVideos.add(videosList.get(i));
                                }
                            }
                        }
                    }
                } else if (getActivity() != null) {
                    Utils.showToast(getString(R.string.error_occurred), getActivity());
                }
                // Runs on every response, successful or not, so the playlist loads even when the
                // video fetch fails.
                getPlayListDashData();
            }

            @Override
            public void onFailure(Call<YoutubeVideosResponse> call, Throwable t) {
                progressBarVideos.setVisibility(View.GONE);
                if (getActivity() != null) {
                    // A transport failure shows the network message, while an HTTP error above
                    // shows error_occurred.
                    Utils.showToast(getString(R.string.network_connection), getActivity());
                }
                getPlayListDashData();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_news:
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.menu_live:
                playLive();
                break;

        }
        // The superclass result is returned even for the two handled items.
        return super.onOptionsItemSelected(item);
    }

    private void playLive() {
        try {
            if (liveTvList != null) {
                // Only the first live entry is played; a non-empty YouTube id picks the YouTube
                // player, otherwise the raw URL goes to VideoViewPlayer.
                if (!TextUtils.isEmpty(YouTubePlayerActivity.getYouTubeVideoId(liveTvList.get(0).getUrl()))) {
                    String videoId = YouTubePlayerActivity.getYouTubeVideoId(liveTvList.get(0).getUrl());
                    Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                    intent.putExtra("video_id", videoId);
                    // NO_HISTORY keeps the player out of the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VideoViewPlayer.class);
                    intent.putExtra("video_url", liveTvList.get(0).getUrl());
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Reached for example when liveTvList is empty, since get(0) then throws
            // IndexOutOfBoundsException.
            e.printStackTrace();
            Utils.showToast(getString(R.string.no_live_data), getActivity());
        }
    }

    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            // After the fragment detaches, getActivity is null; cancelling stops this timer for
            // good. The activity is read once, so a detach after the check cannot null it.
            Activity activity = getActivity();
            if (activity == null) {
                // Fragment is detached; stop sliding
                cancel();
                return;
            }
            activity.runOnUiThread(() -> {
                // Wraps round: with three items the pages go 0, 1, 2, 0; with an empty list the
                // bound is -1, so it stays at 0.
                if (viewPager.getCurrentItem() < liveTvList.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            });
        }
    }
}
