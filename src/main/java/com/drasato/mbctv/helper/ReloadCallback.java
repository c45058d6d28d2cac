package com.drasato.mbctv.helper;

import android.view.View;

/**
 * Called by the retry button of the no-connection dialog.
 */
public interface ReloadCallback {
    void onReload(View view);
}
