/*
 * Single callback that receives a CybPreResp list of Hq0481Bean entries.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.kcbcyb.CybPreResp;

public interface IHq0481View {
    void onCybPreResp(CybPreResp cybPreResp);
}
