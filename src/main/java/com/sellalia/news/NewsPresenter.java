/*
 * Sends news and information requests over the app's mMessageNet connection and turns the replies
 * into view callbacks. The view is held as a plain T, so each title request and every reply first
 * checks which of INews81View, INews82View, INews114View and INews115View it implements. An
 * activity therefore receives only the replies its interfaces cover. handleResponse reads MDBF
 * record sets row by row into NewsResponse or InformationBean objects before calling the view.
 * Every request except requestNewsContent returns silently when mMessageNet is null.
 */
package com.sellalia.news;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.InformationBean;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

import java.util.ArrayList;
import java.util.List;

public class NewsPresenter<T> extends BasePresenter {

    /**
     * Any type can be passed in; callbacks are chosen by instanceof checks, so a view that
     * implements none of the interfaces gets no callbacks.
     */
    private T view;
    /**
     * Reused for every title reply: it is cleared, refilled and then handed to the view, so the
     * view holds this same list object.
     */
    private List<NewsResponse> responses = new ArrayList<NewsResponse>();

    private QlMobileApp app = QlMobileApp.getInstance();

    public NewsPresenter(final T view) {
        this.view = view;
    }

    /**
     * Sends the code unchanged and makes no check on mMessageNet.
     */
    public void requestNewsContent(final String contentId) {
        GlobalNetProcess.sendString(app.mMessageNet, contentId);
    }

    /**
     * 请求标题
     */
    public void requestTitles() {
        // Only an INews81View can supply the request parameters, so any other view sends nothing.
        if (view instanceof INews81View) {
            INews81View v = (INews81View) view;
            NewsTitleBean request = v.getTitleBean();
            // A null bean, as NewsTitlesActivity returns when no stock is cached, means no request
            // is sent.
            if (request == null) {
                return;
            }

            final IOptHqNetty protocol = app.mMessageNet;
            if (protocol == null) {
                return;
            }

            GlobalNetProcess.sendNewsTitle(protocol, request);
        }
    }

    /**
     * 请求资讯类别
     */
    public void requestInformationList(final int qsdm) {
        final IOptHqNetty protocol = app.mMessageNet;
        if (protocol == null) {
            return;
        }
        GlobalNetProcess.sendInt(protocol, qsdm);
    }

    /**
     * 请求资讯
     */
    public void requestInformation(final InformationInfo information) {
        final IOptHqNetty protocol = app.mMessageNet;
        if (protocol == null) {
            return;
        }
        GlobalNetProcess.sendInformation(protocol, information);
    }

    @Override
    public void handleResponse(final int orderThreadId, final int funcId, final int errId, final Object data) {
        // Only replies with orderThreadId 0 are handled. funcId 100 carries data routed by errId,
        // and funcId 102 with errId 81 calls the title view with null.
        if (orderThreadId == 0) {
            switch (funcId) {
                case 100:
                    if (errId == 81) {
                        if (view instanceof INews81View && data instanceof MDBF) {
                            responses.clear();
                            final MDBF mdbf = (MDBF) data;
                            int rcs = mdbf.getRecordCount();
                            // seek moves to row i before the reads; fields 21, 22 and 23 fill
                            // date, code and title.
                            for (int i = 0; i < rcs; i++) {
                                mdbf.seek(i);
                                final NewsResponse response = new NewsResponse();
                                response.date = mdbf.getString(21);
                                response.code = mdbf.getString(22);
                                response.title = mdbf.getString(23);
                                responses.add(response);
                            }
                            ((INews81View) view).showNewsTitles(responses);
                        }
                    } else if (errId == 82) {
                        if (view instanceof INews82View && data instanceof MDBF) {
                            final MDBF mdbf = (MDBF) data;
                            final String desc = mdbf.getString(24);
                            ((INews82View) view).showNewsContent(desc);
                        }
                    } else if (errId == 114) {
                        if (view instanceof INews114View && data instanceof MDBF) {
                            final MDBF mdbf = (MDBF) data;
                            // A new list is built for each reply, unlike responses, so the
                            // activity can keep it as typeList.
                            final List<InformationBean> informationBeans = new ArrayList<InformationBean>();
                            int counts = mdbf.getRecordCount();
                            for (int i = 0; i < counts; i++) {
                                mdbf.seek(i);
                                final InformationBean typeItem = new InformationBean();
                                typeItem.id = mdbf.getInt(32);
                                typeItem.typeName = mdbf.getString(33);
                                typeItem.totalNum = mdbf.getInt(74);
                                informationBeans.add(typeItem);
                            }
                            ((INews114View) view).showInformationTypes(informationBeans);
                        }
                    } else if (errId == 115) {
                        if (view instanceof INews115View && data instanceof MDBF) {
                            final MDBF mdbf = (MDBF) data;
                            final List<InformationBean> informationBraneItems = new ArrayList<InformationBean>();
                            int counts = mdbf.getRecordCount();
                            for (int i = 0; i < counts; i++) {
                                mdbf.seek(i);
                                final InformationBean info = new InformationBean();
                                // Fields 23 and 24 fill title and content, the same fields the 81
                                // and 82 branches read, and field 73 fills the date.
                                info.title = mdbf.getString(23);
                                info.content = mdbf.getString(24);
                                info.date = mdbf.getString(73);
                                informationBraneItems.add(info);
                            }
                            ((INews115View) view).showInformationList(informationBraneItems);
                        }
                    }
                    break;
                case 102:
                    if (errId == 81) {
                        // Passes null to showNewsTitles, which NewsTitlesActivity ignores, so the
                        // rows it already shows stay in place.
                        if (view instanceof INews81View) {
                            ((INews81View) view).showNewsTitles(null);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void handleResponseDetail(final int funcId, final int errGroupId,
                                     final int errId, final int extra, final Object data) {

    }
}
