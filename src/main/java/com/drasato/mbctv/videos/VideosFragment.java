/*
 * Shows a screen listing videos that arrive as a JSON string in the launching intent: latest
 * YouTube videos or playlist entries, depending on the "latest" extra. onCreate sets the theme
 * from the night-mode preference, parses the list with Gson and binds it to VideosAdapter. The
 * options menu adds a search box, and every text change filters the full list by title and hands
 * the matches to the adapter. The menu also has a button that switches the stored row layout
 * between normal and expanded and refreshes the list.
 */
package com.drasato.mbctv.videos;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideosFragment extends AppCompatActivity {
    /**
     * These are the full lists as parsed from the intent. Filtering reads them but never replaces
     * them, so clearing the search brings all entries back. The list not chosen by isLatest stays
     * empty.
     */
    private List<YoutubeVideos> videosList = new ArrayList<>();
    private List<PlayListVideos> playListVideos = new ArrayList<>();
    private VideosAdapter videosAdapter;
    private PrefManager pref;
    /**
     * The layout toggle item, kept so its icon can be changed when the layout is switched.
     */
    private MenuItem viewItem;
    private SearchView searchView = null;
    private MenuItem searchItem;
    boolean isLatest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new PrefManager(getApplicationContext());
        // The theme has to be set before setContentView so the inflated views take its colours.
        if (pref.getNightMode())
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.fragment_videos);
        Toolbar toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);

        Gson gson = new Gson();
        // Gson needs a TypeToken to keep the list's element type, which generic erasure would
        // lose, so that it builds the right model objects.
        TypeToken<List<PlayListVideos>> playListToken = new TypeToken<List<PlayListVideos>>() {
        };
        Type playListType = playListToken.getType();

        TypeToken<List<YoutubeVideos>> videosToken = new TypeToken<List<YoutubeVideos>>() {
        };
        Type videosType = videosToken.getType();

        String data = getIntent().getStringExtra("data");
        isLatest = getIntent().getBooleanExtra("latest", false);

        // The title passed in the intent is shown in upper case.
        setTitle(getIntent().getStringExtra("title").toUpperCase());


        if (isLatest)
            videosList = gson.fromJson(data, videosType);
        else
            playListVideos = gson.fromJson(data, playListType);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Both lists are handed over so the adapter can use whichever one isLatest selects.
        videosAdapter = new VideosAdapter(videosList, this, playListVideos, isLatest);
        recyclerView.setAdapter(videosAdapter);
        // The data comes with the intent, so nothing is loaded and the progress bar is hidden at
        // once.
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        int toolbarIconColor;
        int toolbarHintIconColor;

        TypedValue typedValue = new TypedValue();
        // Icon colours are read from the current theme so the icons suit both the light and the
        // dark theme.
        getTheme().resolveAttribute(R.attr.toolbarIconColor, typedValue, true);
        // The first menu item is taken to be the layout toggle.
        viewItem = menu.getItem(0);
        toolbarIconColor = typedValue.data;

        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
        toolbarHintIconColor = typedValue.data;

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this drawable its own state, so the colour filter does not spread
                // to other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The toggle icon is set to match the saved layout.
        if (pref.getView().equals(getString(R.string.normal))) {
            viewItem.setIcon(R.drawable.ic_view_normal);
            viewItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            viewItem.setIcon(R.drawable.ic_view_expand);
            viewItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
        }


        searchItem = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {

            // When the search service is available, this links the search view to the searchable
            // settings of this activity.
            searchView.setSearchableInfo(searchManager != null ? searchManager.getSearchableInfo(getComponentName()) : null);
        }


        Objects.requireNonNull(searchView).setQueryHint(getString(R.string.search_hint));

        // The text field inside the SearchView is recoloured so typed text and the hint show in
        // theme colours.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(toolbarIconColor);
        searchEditText.setHintTextColor(toolbarHintIconColor);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting collapses the search view, which empties its text and so shows the
                // whole list again; the submitted query is filtered once more to keep its results.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering on each keystroke gives live results, and returning false leaves the
                // default handling in place.
                filter(newText);
                return false;
            }


        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps entries whose title contains the text, ignoring case by upper-casing both sides; for
     * example, "news" matches "Evening NEWS". An empty text matches every title, so the full list
     * comes back. The list for the other mode is passed empty, and the adapter ignores it.
     */
    private void filter(String text) {

        List<YoutubeVideos> mList = new ArrayList<>();
        List<PlayListVideos> playList = new ArrayList<>();

        if (isLatest) {
            for (int i = 0; i < videosList.size(); i++) {
                if (videosList.get(i).getSnippet().getTitle().toUpperCase().contains(text.toUpperCase())) {
                    mList.add(videosList.get(i));
                }
            }
            videosAdapter.addSearchedData(mList, playList);
        } else {
            for (int i = 0; i < playListVideos.size(); i++) {
                if (playListVideos.get(i).getSnippetPlaylist().getTitle().toUpperCase().contains(text.toUpperCase())) {
                    playList.add(playListVideos.get(i));
                }
            }
            videosAdapter.addSearchedData(mList, playList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up button acts like back.
                onBackPressed();
                return true;

            case R.id.menu_view:

                int toolbarIconColor;
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.toolbarIconColor, typedValue, true);
                toolbarIconColor = typedValue.data;

                // Flips the stored layout setting and the icon. notifyDataSetChanged then makes
                // the adapter ask for view types again, so rows are built with the new layout.
                if (pref.getView().equals(getString(R.string.normal))) {
                    pref.setView(getString(R.string.expand));
                    viewItem.setIcon(R.drawable.ic_view_expand);
                    viewItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
                    videosAdapter.notifyDataSetChanged();
                } else {
                    pref.setView(getString(R.string.normal));
                    viewItem.setIcon(R.drawable.ic_view_normal);
                    viewItem.getIcon().setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
                    videosAdapter.notifyDataSetChanged();
                }
                return true;

            default:
                // Other items are left unhandled.
                return false;
        }
    }

}
