/*
 * Receives the trade fragment from getQLOptionsFragment, or an error description.
 */
package com.sellalia.common.app;

import androidx.fragment.app.Fragment;

public interface QqLoadFragmentListener {
    void loadFragmentSucced(Fragment fragment);
    void loadFragmnetFailed(String errorInfo);
}
