/*
 * Shows news items in a swipeable ViewPager, one page per item. onCreate applies the night or day
 * theme, rebuilds the list from the "item" JSON extra and opens the page given by the "position"
 * extra. Each page shows a picture from the first image-like link, the description as text without
 * img tags, an unescaped title and a relative date. The share menu entry clicks a hidden per-page
 * Button that setPrimaryItem keeps pointing at the visible page.
 */
package com.drasato.mbctv.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.FontCache;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.newsfeed.NewsFeed;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;
import org.ocpsoft.prettytime.PrettyTime;

public class NewsDetailsActivity extends AppCompatActivity {

    private List<NewsFeed> newsItemList;

    private Button shareNews;

    private Typeface fontNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefManager prefManager = new PrefManager(getApplicationContext());
        // setTheme must run before setContentView so the layout inflates with the chosen theme's
        // attributes.
        if (prefManager.getNightMode()) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_news_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setTitle(getString(R.string.news).toUpperCase());

        fontNews = FontCache.get(getString(R.string.font_news), getApplicationContext());

        ViewPager viewPager = findViewById(R.id.viewPager);

        Gson mGson = new Gson();

        // Defaults to the first page when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);

        // An anonymous TypeToken subclass captures List<NewsFeed>, which Gson needs because
        // generic types are erased at runtime.
        Type typeObjectsList = new TypeToken<List<NewsFeed>>() {
        }.getType();
        newsItemList = mGson.fromJson(getIntent().getStringExtra("item"), typeObjectsList);

        viewPager.setAdapter(new DetailsPagerAdapter());

        // Called after setAdapter, since the pager has no pages to select before it has an
        // adapter.
        viewPager.setCurrentItem(position);


    }

    /**
     * Prepends a style block using an asset font and adds body tags only when absent, e.g.
     * "<p>x</p>" becomes the style block followed by "<body><p>x</p></body>"; input already
     * holding both tags is only prefixed.
     */
    public static String getStyledFont(String data) {

        String head = "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: CustomFont;" +
                "src: url(\"file:///android_asset/OR51_Ananta.ttf\")" +
                "}" +
                "body {" +
                "font-family: CustomFont;" +
                "font-size: medium;" +
                "text-align: justify;" +
                "}" +
                "</style>";

        // Both checks lowercase the data, so "<BODY>" counts as present; the closing check omits
        // ">" and so matches "</body" followed by anything.
        boolean startBodyTag = !data.toLowerCase().contains("<body>");
        boolean endBodyTag = !data.toLowerCase().contains("</body");

        return head + (startBodyTag ? "<body>" : "") + data + (endBodyTag ? "</body>" : "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news, menu);

        // Reads the theme's toolbarIconColor attribute so icons match the day or night theme
        // chosen in onCreate.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbarIconColor, typedValue, true);
        @ColorInt int color = typedValue.data;

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this item its own drawable state, so the tint does not spread to
                // other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_share:
                // shareNews holds the Button of the page shown (see setPrimaryItem), so this
                // shares that page's item.
                shareNews.performClick();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one page per NewsFeed; each page's root view is also the key object returned to the
     * ViewPager.
     */
    private class DetailsPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return newsItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            View rootView = inflater.inflate(R.layout.details_item, container, false);

            // A new Button per page that is never added to the layout; it only carries the share
            // listener and is stored as the page's tag.
            shareNews = new Button(NewsDetailsActivity.this);
            ImageView ivNews = rootView.findViewById(R.id.item_image);
            TextView itemTitle = rootView.findViewById(R.id.item_title);
            TextView itemDate = rootView.findViewById(R.id.item_date);
            WebView itemDesc = rootView.findViewById(R.id.item_desc);
            TextView itemContent = rootView.findViewById(R.id.item_content);

            itemTitle.setTypeface(fontNews);
            itemContent.setTypeface(fontNews);

            itemDesc.getSettings().setJavaScriptEnabled(true);

            String[] imagesUrlArray = Utils.extractLinks(newsItemList.get(position).getFullDescription());
            // The first link containing an image extension is loaded; the empty-path load runs
            // only when there are no links at all, so links with no image match leave ivNews as
            // inflated.
            if (imagesUrlArray.length > 0) {
                for (String image : imagesUrlArray) {
                    if (image.contains(".jpeg") || image.contains(".png") || image.contains(".jpg")) {
                        Glide.with(NewsDetailsActivity.this)
                                .load(image)
                                .apply(new RequestOptions().centerInside().optionalCenterCrop().
                                        placeholder(R.drawable.image).error(R.drawable.image))
                                .into(ivNews);
                        break;
                    }
                }
            } else {
                Glide.with(NewsDetailsActivity.this)
                        .load("")
                        .apply(new RequestOptions().centerInside().optionalCenterCrop().
                                placeholder(R.drawable.image).error(R.drawable.image))
                        .into(ivNews);
            }

            // TextUtils.isEmpty treats null and "" alike, hiding both text views in either case.
            if (!TextUtils.isEmpty(newsItemList.get(position).getFullDescription())) {

                String content = newsItemList.get(position).getFullDescription().
                        replaceAll("(<(/)img>)|(<img.+?>)", "");

                // The WebView gets the full description, img tags kept but capped at 100% width,
                // wrapped by getStyledFont; it is then set GONE, so the visible text is
                // itemContent.
                String data = "<style>img{display: inline;height: auto;max-width: 100%;}</style>"
                        + getStyledFont(newsItemList.get(position).getFullDescription());

                itemDesc.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                itemDesc.setBackgroundColor(Color.TRANSPARENT);
                itemDesc.setVisibility(View.GONE);

                itemContent.setText(Html.fromHtml(content));

            } else {
                itemContent.setVisibility(View.GONE);
                itemDesc.setVisibility(View.GONE);
            }

            // unescapeHtml4 turns entities such as "&amp;" into "&" for display.
            itemTitle.setText(StringEscapeUtils.unescapeHtml4(newsItemList.get(position).getTitle()));

            itemDate.setText(new PrettyTime().format(new Date(Utils.newsDateinMillis
                    (newsItemList.get(position).getPubDate()))));

            // The lambda captures this page's position, so the shared text is this page's title, a
            // blank line, then its link.
            shareNews.setOnClickListener(v -> {
                String sharingText = newsItemList.get(position).getTitle() + "\n\n" + newsItemList.get(position).getLink();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, sharingText);
                startActivity(Intent.createChooser(intent, "Share via"));

            });

            // Adding at index 0 places the page first among the container's children; the tag lets
            // setPrimaryItem find this page's Button later.
            container.addView(rootView, 0);
            rootView.setTag(shareNews);

            return rootView;

        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // ViewPager calls this with the page it shows, after building neighbours that
            // overwrote shareNews in instantiateItem, so the field is reset from the tag.
            shareNews = (Button) ((View) object).getTag();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
