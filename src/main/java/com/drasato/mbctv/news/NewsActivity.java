/*
 * Applies the stored theme and sets up the toolbar with an up button that finishes the activity.
 * On first creation it adds a NewsFragment that carries the feed index.
 */
package com.drasato.mbctv.news;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.PrefManager;

import java.util.Objects;

/**
 * Shows the news feed of extra "position" (an index of R.array.rssFeeds).
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs after super.onCreate but before setContentView, so the inflated views take
        // the chosen theme.
        setTheme(new PrefManager(getApplicationContext()).getNightMode() ? R.style.DarkTheme : R.style.AppTheme);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.news).toUpperCase());
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            NewsFragment fragment = new NewsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", getIntent().getIntExtra("position", 0));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
