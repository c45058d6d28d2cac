/*
 * Declares the Retrofit service calls, which are GET reads and form-encoded POSTs. Each method
 * takes its absolute address as a @Url argument, and Retrofit resolves that against the client's
 * base URL. Each answer is converted into the declared model type, except for
 * getFacebookVideoLink.
 */
package com.drasato.mbctv.retrofitHelper;

import com.drasato.mbctv.model.AddVoter;
import com.drasato.mbctv.model.Candidate;
import com.drasato.mbctv.model.VoteImage;
import com.drasato.mbctv.model.newsfeed.NewsFeedResponse;
import com.drasato.mbctv.model.response.LiveTvResponse;
import com.drasato.mbctv.model.response.PlayListDashResponse;
import com.drasato.mbctv.model.youtube.response.YoutubeVideosResponse;
import com.drasato.mbctv.model.youtubePlaylist.response.PlayListVideosResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Every call takes its full URL.
 */
public interface ApiInterface {

    @GET
    Call<VoteImage> getVotingImage(@Url String url);

    @FormUrlEncoded
    @POST
    Call<Candidate> getCandidates(@FieldMap Map<String, String> map, @Url String url);

    @FormUrlEncoded
    @POST
    Call<AddVoter> addVoter(@FieldMap Map<String, String> map, @Url String url);

    /**
     * Shares the AddVoter answer type with addVoter and addCandidateVote, so one model reads all
     * three replies.
     */
    @FormUrlEncoded
    @POST
    Call<AddVoter> resendOtp(@FieldMap Map<String, String> map, @Url String url);

    @FormUrlEncoded
    @POST
    Call<AddVoter> addCandidateVote(@FieldMap Map<String, String> map, @Url String url);

    @GET
    Call<LiveTvResponse> getLiveList(@Url String url);

    @GET
    Call<PlayListDashResponse> getPlayList(@Url String url);

    @GET
    Call<YoutubeVideosResponse> latestYoutubeVideos(@Url String url);

    @GET
    Call<PlayListVideosResponse> videoList(@Url String url);

    @GET
    Call<NewsFeedResponse> getNewsFeeds(@Url String url);

    /**
     * Returns the raw body with no converter applied, so the caller reads and closes it itself.
     */
    @GET
    Call<ResponseBody> getFacebookVideoLink(@Url String url);
}
