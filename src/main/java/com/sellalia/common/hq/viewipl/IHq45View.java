/*
 * Callback that delivers an Hq45Bean together with a notifyDataSetChanged flag.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq45Bean;

public interface IHq45View {
    void onHq45Bean(Hq45Bean hq45Bean, boolean notifyDataSetChanged);
}
