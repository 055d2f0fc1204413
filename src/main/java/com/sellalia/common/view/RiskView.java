/*
 * A process-wide singleton that gathers risk tip text from the records of an MDBF result and, when
 * any text is found, opens DialogActivity with it as the "message" extra. Exceptions while reading
 * or launching are only logged.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellalia.common.base.DialogActivity;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.L;

/**
 * 风险提示实现类
 */
public class RiskView {

    private static final RiskView instance = new RiskView();
    private static final String tag = RiskView.class.getSimpleName();

    private RiskView() {

    }

    public static RiskView getInstance() {
        return instance;
    }

    /**
     * 显示风险提示
     */
    public void showRiskTip(Activity activity, MDBF mdbf) {
        try {
            int riskCount = mdbf.getRecordCount();
            String riskText = "";
            // Each record is selected with seek before being read, and its tip is joined with a
            // trailing newline; zero records leave the text empty and no dialog opens.
            for (int i = 0; i < riskCount; i++) {
                mdbf.seek(i);
                String tip = mdbf.getString(24);
                riskText += (tip + "\n");
            }

            if (!TextUtils.isEmpty(riskText)) {
                Intent intent = new Intent(activity, DialogActivity.class);
                intent.putExtra("message", riskText);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.d(tag, "showRiskTip: " + e.getLocalizedMessage());
        }
    }

}
