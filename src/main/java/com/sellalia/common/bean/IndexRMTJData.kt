/*
 * Response with code, msg and an item list; fields start empty or zero, except difflevel, which
 * starts at 1.
 */
package com.sellalia.common.bean

class IndexRMTJData {
    var code = ""
    var msg = ""
    var data: MutableList<Data> = mutableListOf()

    class Data {
        var duration = 0
        var id = 0
        var imageId = 0
        var ispaid = 0
        var orderno = 0
        var title = ""
        var cover = ""
        var readcnt = ""
        var difflevel = 1
        var imageUrl = ""
    }
}
