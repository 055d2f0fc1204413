/*
 * Consumer that takes a QqZhhtService and stores its URL under "url" in the bundle given at
 * construction. Any other object type fails the cast.
 */
package com.sellalia.main._new.activity;

import android.os.Bundle;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class BundleUrlConsumer implements MyConsumer{
    private final Bundle bundle;

    public BundleUrlConsumer(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void accept(Object obj) {
        this.bundle.putString("url", ((QqZhhtService) obj).getUrl());
    }
}
