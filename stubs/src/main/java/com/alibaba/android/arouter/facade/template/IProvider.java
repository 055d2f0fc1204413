// Stand-in for ARouter's IProvider (ARouter is replaced by a small router in stubs/, see README).
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

/** A service found by its interface; the router calls init once, when it first creates it. */
public interface IProvider {
    void init(Context context);
}
