/*
 * Shows one RSS feed as a list, picked by the "position" argument. It downloads the feed when a
 * network is available and otherwise reads a cached copy. onCreate must run first: it fixes
 * position, loads the feed URL array and creates the preference store that onViewCreated and the
 * callback both use. Each successful non-empty download is saved as JSON under the same position,
 * and the offline branch reads that cache back with a matching Gson type. Empty or failed results
 * pass true to the binding's setVisible.
 */
package com.drasato.mbctv.news

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drasato.mbctv.R
import com.drasato.mbctv.databinding.FragmentNewsBinding
import com.drasato.mbctv.helper.PrefManager
import com.drasato.mbctv.helper.Utils
import com.drasato.mbctv.model.newsfeed.NewsFeed
import com.drasato.mbctv.model.newsfeed.NewsFeedResponse
import com.drasato.mbctv.retrofitHelper.ApiClient
import com.drasato.mbctv.retrofitHelper.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsFragment : Fragment() {

    private var newsAdapter: NewsAdapter? = null
    /**
     * Index into rssFeeds and the cache key for this tab's stored feed; it is set once in
     * onCreate.
     */
    private var position: Int = 0
    private var rssFeeds: Array<String> = arrayOf()
    private var gson: Gson = Gson()
    private var pref: PrefManager? = null
    private var newsFeedList: List<NewsFeed> = ArrayList()
    private lateinit var binding: FragmentNewsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a null arguments bundle throws here; a bundle without the key yields position 0.
        position = arguments?.getInt("position") ?: throw NullPointerException()
        rssFeeds = resources.getStringArray(R.array.rssFeeds)
        // Created in onCreate, so it is non-null before the network callback dereferences it with
        // !!.
        pref = PrefManager(activity as Context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_news, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.setHasFixedSize(true)
        // An anonymous TypeToken subclass keeps the List<NewsFeed> element type that erasure would
        // drop, so cached JSON parses back into NewsFeed objects.
        val type = object : TypeToken<List<NewsFeed>>() {

        }.type
        try {
            if (activity != null) {
                // The online path returns at once; results arrive later in the enqueued callback.
                if (Utils.isNetworkAvailable(activity as Context)) {
                    getNewsFeedsPerPosition()
                } else {
                    binding.progressBar.visibility = View.GONE
                    Utils.showSnackView(
                        getString(R.string.network_connection),
                        binding.root
                    )
                    // Offline: fall back to the feed cached for this position
                    // Gson returns null for an absent cache, which reads as an empty feed; this
                    // inner catch keeps the offline notice below from being skipped.
                    try {
                        newsFeedList = gson.fromJson(pref?.getNewsItem(position), type) ?: ArrayList()
                        if (newsFeedList.isNotEmpty()) {
                            newsAdapter = NewsAdapter(newsFeedList)
                            binding.recyclerView.adapter = newsAdapter
                            binding.setVisible(false)
                        } else {
                            binding.setVisible(true)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Utils.showSnackView(
                        getString(R.string.offline_data),
                        binding.root
                    )
                }
            }
        } catch (e: Exception) {
            // Also catches synchronous failures while starting the request, such as a position
            // outside rssFeeds, because the array is indexed before enqueue.
            e.printStackTrace()
            Utils.showSnackView(
                getString(R.string.error_occurred),
                binding.root
            )
        }
    }

    private fun getNewsFeedsPerPosition() {
        val apiService = ApiClient.getXmlClient().create(ApiInterface::class.java)
        // The feed URL is chosen by position; enqueue runs the request off the main thread and
        // delivers the callbacks back to it.
        val call = apiService.getNewsFeeds(rssFeeds[position])
        call.enqueue(object : Callback<NewsFeedResponse> {

            override fun onResponse(
                call: Call<NewsFeedResponse>,
                response: Response<NewsFeedResponse>
            ) {
                // The spinner is hidden for every response, successful or not.
                binding.progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // A body or channel that is missing reads as an empty feed.
                    newsFeedList = response.body()?.channel?.newsFeedList ?: ArrayList()
                    if (newsFeedList.isNotEmpty()) {
                        // Only non-empty lists are cached, so an empty reply never overwrites the
                        // last good copy that the offline path reads.
                        pref!!.setNewsItem(position, gson.toJson(newsFeedList))
                        newsAdapter = NewsAdapter(newsFeedList)
                        binding.recyclerView.adapter = newsAdapter
                        binding.setVisible(false)
                    } else {
                        binding.setVisible(true)
                    }
                } else if (activity != null) {
                    // Reached only while attached, since getString needs a context; a failed reply
                    // on a detached fragment shows nothing.
                    Utils.showSnackView(
                        getString(R.string.error_occurred),
                        binding.root
                    )
                    binding.setVisible(true)
                }
            }

            override fun onFailure(call: Call<NewsFeedResponse>, t: Throwable) {
                // Logs the message, or the text null when it is absent, because of the string
                // concatenation.
                Log.e("ERROR", "" + t.message)
                binding.progressBar.visibility = View.GONE
                // Once the user has left the tab there is no context for the text.
                if (activity == null) return
                Utils.showSnackView(
                    getString(R.string.network_connection),
                    binding.root
                )
                binding.setVisible(true)
            }
        })
    }
}
