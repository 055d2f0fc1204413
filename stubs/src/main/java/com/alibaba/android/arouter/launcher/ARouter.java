// Stand-in for ARouter (com.alibaba.android.arouter): its route discovery needs a dex scan or a
// build plugin, neither of which exists here, so this small router reads the route table that ships
// with the app (assets/arouter/routes.txt: a path or a provider interface, then the class it maps to).
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter instance = new ARouter();
    private static boolean debuggable;
    private static Context appContext;
    private final Map<String, IProvider> providers = new HashMap<>();

    private ARouter() {
    }

    public static ARouter getInstance() {
        return instance;
    }

    public static synchronized void init(Application application) {
        appContext = application;
        LogisticsCenter.init(application);
    }

    /** Logs each path that has no route. */
    public static void openDebug() {
        debuggable = true;
    }

    /** Runs the target's generated Target$$ARouter$$Autowired, which fills its fields from the extras. */
    public void inject(Object thiz) {
        try {
            Class<?> syringe = Class.forName(thiz.getClass().getName() + "$$ARouter$$Autowired");
            ((ISyringe) syringe.getConstructor().newInstance()).inject(thiz);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "No autowired class for " + thiz.getClass().getName(), e);
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The one instance of the provider registered for this interface, or null when none is. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        String name = service.getName();
        IProvider provider = providers.get(name);
        if (provider == null) {
            Class<?> impl = LogisticsCenter.routeOf(name);
            if (impl == null) {
                return null;
            }
            try {
                provider = (IProvider) impl.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create provider " + impl.getName(), e);
            }
            provider.init(appContext);
            providers.put(name, provider);
        }
        return (T) provider;
    }

    /**
     * Starts the destination activity with the postcard's extras and flags (for a result when
     * requestCode is 0 or more and the context is an activity), or returns a new instance of the
     * destination fragment with the extras as its arguments. An unknown path returns null.
     */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        try {
            LogisticsCenter.completion(postcard);
        } catch (IllegalStateException lost) {
            if (debuggable) {
                Log.w(TAG, lost.getMessage());
            }
            return null;
        }
        Class<?> destination = postcard.getDestination();
        if (Activity.class.isAssignableFrom(destination)) {
            Context current = context == null ? appContext : context;
            Intent intent = new Intent(current, destination);
            intent.putExtras(postcard.getExtras());
            if (postcard.getFlags() != 0) {
                intent.setFlags(postcard.getFlags());
            }
            if (!(current instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (requestCode >= 0 && current instanceof Activity) {
                ((Activity) current).startActivityForResult(intent, requestCode);
            } else {
                current.startActivity(intent);
            }
            return null;
        }
        if (Fragment.class.isAssignableFrom(destination)) {
            try {
                Fragment fragment = (Fragment) destination.getConstructor().newInstance();
                fragment.setArguments(postcard.getExtras());
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create fragment " + destination.getName(), e);
            }
        }
        return null;
    }
}
