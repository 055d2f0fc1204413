/*
 * Contract for a trade connection: it holds an Android Handler, takes packet slices, and accepts
 * parsed MDBF or MDBFNew replies tagged with main and child types.
 */
package com.sellalia.common.net.netty.jy;

import android.os.Handler;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

public interface IOptTradeNetty {
    void setHandler(Handler aHandler);

    Handler getHandler();

    int receive(byte[] packet, int aIndex, int aCount);

    int receiveMdbf(int mainType, int childType, MDBF aMdbf);

    int receiveMdbfNew(int mainType, int childtype, MDBFNew mdbf);

}
