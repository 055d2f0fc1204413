package com.sellalia.common.view.internal;

import android.graphics.drawable.Drawable;

/**
 * The texts a pull-to-refresh header or footer shows while pulled, past the release point and
 * while refreshing.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
