/*
 * Holds a data item and an index, and when handed a QqZhhtService sets that item's image URL to
 * the service's banner URL for the stored index; any other argument type fails the cast.
 */
package com.sellalia.main.fragment;

import com.sellalia.common.bean.IndexRMTJData;
import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class DataIndexConsumer implements MyConsumer {
    private final IndexRMTJData.Data data;
    private final int index;

    public DataIndexConsumer(IndexRMTJData.Data data, int index) {
        this.data = data;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        this.data.setImageUrl(((QqZhhtService) obj).getBannerUrl(this.index));
    }
}
