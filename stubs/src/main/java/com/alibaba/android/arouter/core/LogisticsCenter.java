// Stand-in for ARouter's LogisticsCenter (ARouter is replaced by a small router in stubs/, see README).
package com.alibaba.android.arouter.core;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Holds the route table: each line of assets/arouter/routes.txt is a path or an interface name, then a class. */
public final class LogisticsCenter {
    private static final String ROUTE_TABLE = "arouter/routes.txt";
    private static final Map<String, String> routes = new HashMap<>();

    private LogisticsCenter() {
    }

    public static synchronized void init(Context context) {
        routes.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ROUTE_TABLE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !parts[0].startsWith("#")) {
                    routes.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the route table " + ROUTE_TABLE, e);
        }
    }

    /** The class registered under a path or a provider interface name, or null when there is none. */
    public static synchronized Class<?> routeOf(String key) {
        String className = routes.get(key);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Route " + key + " names a missing class " + className, e);
        }
    }

    /** Fills the postcard's destination from the route table; a path with no route throws. */
    public static void completion(Postcard postcard) {
        Class<?> destination = routeOf(postcard.getPath());
        if (destination == null) {
            throw new IllegalStateException("There is no route for path " + postcard.getPath());
        }
        postcard.setDestination(destination);
    }
}
