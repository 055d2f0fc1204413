package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cn.seldato.skin.manager.util.L;
import cn.seldato.skin.manager.util.PreferencesUtils;
import cn.seldato.skin.manager.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The skin in force. A skin file holds one "resource name=#colour" line per colour it changes; a
 * colour state list gives its selected (and checked) colour, a comma, then its default colour.
 * getColor and getColorStateList answer the skin's colour for a resource of that name and the
 * app's own colour for the rest. The path of the loaded skin is kept in the skin preferences, so
 * that load() brings the same skin back at the next start. Each switch counts up the skin
 * version, by which open screens see that they were drawn with another skin.
 */
public class SkinManager {

    private static final String KEY_SKIN_PATH = "cn_seldato_skin_path";

    private static SkinManager instance;

    private Context context;
    private final Map<String, String> skinColors = new HashMap<>();
    private int skinVersion;

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Loads the skin chosen last time; the default skin stays when none was chosen.
     */
    public void load() {
        String skinPath = PreferencesUtils.getString(context, KEY_SKIN_PATH, "");
        if (!StringUtils.isEmpty(skinPath)) {
            load(skinPath, null);
        }
    }

    /**
     * Reads the skin file and makes it the skin in force; onLoaded, when given, runs after that.
     * A file that can't be read leaves the current skin as it is.
     */
    public void load(String skinPath, Runnable onLoaded) {
        Map<String, String> colors = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(skinPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int split = line.indexOf('=');
                if (split > 0) {
                    colors.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                }
            }
        } catch (IOException e) {
            L.logError("skin not loaded: " + e.getMessage());
            return;
        }
        skinColors.clear();
        skinColors.putAll(colors);
        skinVersion++;
        PreferencesUtils.putString(context, KEY_SKIN_PATH, skinPath);
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /**
     * Goes back to the app's own colours, now and at the next start.
     */
    public void restoreDefaultTheme() {
        skinColors.clear();
        skinVersion++;
        PreferencesUtils.putString(context, KEY_SKIN_PATH, "");
    }

    public int getSkinVersion() {
        return skinVersion;
    }

    public boolean isDefaultSkin() {
        return skinColors.isEmpty();
    }

    public int getColor(int resId) {
        String[] colors = skinColors(resId);
        if (colors == null) {
            return context.getResources().getColor(resId, null);
        }
        return Color.parseColor(colors[colors.length - 1].trim());
    }

    public ColorStateList getColorStateList(int resId) {
        String[] colors = skinColors(resId);
        if (colors == null) {
            return context.getResources().getColorStateList(resId, null);
        }
        int selected = Color.parseColor(colors[0].trim());
        int normal = Color.parseColor(colors[colors.length - 1].trim());
        return new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[]{selected, selected, normal});
    }

    public Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId, null);
    }

    private String[] skinColors(int resId) {
        if (skinColors.isEmpty()) {
            return null;
        }
        try {
            String value = skinColors.get(context.getResources().getResourceEntryName(resId));
            return value == null ? null : value.split(",");
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
