package com.sellalia.utils;

import static com.brisavex.common.OptionsSession.tap;
import static com.brisavex.common.OptionsSession.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The option sheet and the button dialog that FlycoDialogUtils builds show their texts and report clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlycoDialogUtilsTest {

    private static void collect(View view, List<String> texts, List<ListView> lists) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ListView) lists.add((ListView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, lists);
            }
        }
    }

    @Test
    public void sheetShowsItsChoicesAndDialogButtonsReportTheirSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheetDialog sheet = new FlycoDialogUtils.Builder().setTitle("计算周期").setItems(new String[]{"日", "周"})
                .setContext(activity).setTitleTextSize(16).build().createActionSheetDialog();
        int[] picked = {-1};
        sheet.setOnOperItemClickL((parent, view, position, id) -> picked[0] = position);
        sheet.show();
        List<String> texts = new ArrayList<>();
        List<ListView> lists = new ArrayList<>();
        collect(sheet.getWindow().getDecorView(), texts, lists);
        assertTrue(texts.contains("计算周期") && texts.contains("取消"));
        ListView list = lists.get(0);
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 1);
        assertEquals(1, picked[0]);

        List<FlycoDialogUtils.EnumBtnType> clicks = new ArrayList<>();
        NormalDialog dialog = new FlycoDialogUtils.Builder().setContext(activity).setTitle("提示").setContent("确认撤单?")
                .setBtnTexts(new String[]{"取消", "确定"}).setOnBtnClick(clicks::add).build().createNormalDialog();
        dialog.show();
        texts.clear();
        lists.clear();
        collect(dialog.getWindow().getDecorView(), texts, lists);
        assertTrue(texts.contains("确认撤单?") && texts.contains("确定"));
        List<View> buttons = new ArrayList<>();
        findText(dialog.getWindow().getDecorView(), "确定", buttons);
        tap(buttons.get(0));
        assertEquals(FlycoDialogUtils.EnumBtnType.RIGHT, clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    private static void findText(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
