/*
 * Loads its address from the facebook_page string resource instead of from the fragment's
 * arguments.
 */
package com.drasato.mbctv.fb;

import com.drasato.mbctv.R;
import com.drasato.mbctv.WebFragment;

/**
 * The channel's Facebook page.
 */
public class FbFragment extends WebFragment {

    @Override
    protected String getUrl() {
        return getString(R.string.facebook_page);
    }
}
