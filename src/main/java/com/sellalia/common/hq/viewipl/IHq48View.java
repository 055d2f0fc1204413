/*
 * Single callback that delivers a Rep48Bean result to its view.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Rep48Bean;

public interface IHq48View {
    void onRep48Bean(Rep48Bean rep48Bean);
}
