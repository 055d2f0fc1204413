package com.sellalia.common.bean;

import java.util.List;

/**
 * The list of education videos, as the video service returns it in JSON (read with Gson).
 */
public class VideoItem {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String title;
        public String cover;// 封面图片地址
        public String readcnt;// 播放次数
        public int ispaid;// 0 表示免费
    }
}
