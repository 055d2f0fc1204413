// Stand-in for FlycoDialog's OnOperItemClickL (FlycoDialog is not served; see README).
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
