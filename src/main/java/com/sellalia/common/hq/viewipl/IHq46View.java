/*
 * Callback that delivers an Hq46Bean together with a notifyDataSetChanged flag.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq46Bean;

public interface IHq46View {
    void onHq46Bean(Hq46Bean hq46Bean, boolean notifyDataSetChanged);
}
