/*
 * Supplies a ViewPager with one page per LiveTv item. Each page inflates the slider layout, loads
 * the item's image with Glide from a fixed base address plus imageUrl, and launches a player
 * activity when tapped. The page's root view also serves as the pager's key object, so
 * instantiateItem, isViewFromObject and destroyItem all rely on that same view.
 */
package com.drasato.mbctv.slider

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasato.mbctv.R
import com.drasato.mbctv.databinding.FragmentSliderBinding
import com.drasato.mbctv.helper.Utils
import com.drasato.mbctv.player.VideoViewPlayer
import com.drasato.mbctv.model.LiveTv
import com.drasato.mbctv.player.YouTubePlayerActivity

class SliderAdapter(private val items: List<LiveTv>) : PagerAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // This holds because instantiateItem returns binding.root as the key, so the key and the
        // page view are one object.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding: FragmentSliderBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_slider, container, false)
        // The same drawable is shown while loading and on failure, so a page with a missing image
        // is still filled.
        Glide.with(container.context)
                .load("http://media.example/upload/slider/" + items[position].imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.image)
                        .error(R.drawable.image))
                .into(binding.item)
        Log.e("IMAGE_URL", "http://media.example/upload/slider/" + items[position].imageUrl)
        // The listener captures position, so each page opens the item it was built for.
        binding.item.setOnClickListener {
            try {
                // YouTube links open in the YouTube player, everything else in the plain video player
                if (!TextUtils.isEmpty(YouTubePlayerActivity.getYouTubeVideoId(items[position].url))) {
                    // A non-empty id from getYouTubeVideoId is what selects this branch, and it is
                    // computed again here for the extra.
                    val videoId: String = YouTubePlayerActivity.getYouTubeVideoId(items[position].url)

                    val intent = Intent(binding.root.context, YouTubePlayerActivity::class.java)
                    intent.putExtra("video_id", videoId)
                    // With NO_HISTORY set, the YouTube player is not kept on the back stack once
                    // the user leaves it.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    binding.root.context.startActivity(intent)
                } else {
                    val intent = Intent(binding.root.context, VideoViewPlayer::class.java)
                    intent.putExtra("video_url", items[position].url)
                    binding.root.context.startActivity(intent)
                }
            } catch (e: Exception) {
                // A failure while resolving the id or starting either activity lands here and
                // shows the no-live-data snackbar on the page.
                e.printStackTrace()
                Utils.showSnackView(binding.root.context.getString(R.string.no_live_data), binding.root)
            }
        }
        (container as ViewPager).addView(binding.root, 0)
        return binding.root
    }

    /**
     * The cast relies on the key returned by instantiateItem being the page View.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }
}
