/*
 * Turns frames and binary streams from the options trade server into response objects handed to
 * postResponse. handleFrame routes each frame on checkFlag, main type (pageCount), child type
 * (pageIndex) and sometimes flags. Most handlers parse the body with MDBF (parseHeader then
 * seekFirst) or MDBFNew (loadFromBytes then moveToFirst) and post the result. handleBinStream
 * gathers Base64 text chunks per stream type until endFlag, then decodes them into a PDF under the
 * app's external files directory. State kept between calls is the three PDF buffers,
 * tempStreamBuff for a config file split over several packets, and the inherited cryptKey, so
 * chunks and packets must arrive in order.
 */
package com.sellalia.common.net.netty.jy.qq;

import android.text.TextUtils;
import android.util.Base64;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.SearchKeWeiTuoNum;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.ByteUtil;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.jy.BaseOptTradeDecode;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public final class OptQqDecode extends BaseOptTradeDecode {

    /**
     * Holds Base64 text of stream type 11 across chunks; created on first use and emptied, not
     * dropped, after each finished document so it is reused for the next.
     */
    private StringBuffer signPdfBuffer;
    /**
     * Same role as signPdfBuffer for stream type 12.
     */
    private StringBuffer riskPdfBuffer;
    /**
     * Same role as signPdfBuffer for stream type 13.
     */
    private StringBuffer noticePdfBuffer;

    public OptQqDecode(int iTotalBufLen, String userId) {
        super(iTotalBufLen, userId);
    }

    @Override
    public void handleFrame(MC_FrameHead head, byte[] buf, int length) {
        L.e("TradeQqNet", "decodeData>>>" + "MainType:" + head.pageCount + ",ChildType:" + head.pageIndex);
        // With checkFlag 1 only main type 16 gets dedicated handling; every other frame goes to
        // decodeSegment.
        if (head.checkFlag == 1) {
            // The null check comes first so the two service calls only run when the service
            // exists; a 16/115 frame whose flags match neither trade mode nor trade status falls
            // through to decodeSegment.
            if (head.pageCount == 16 && head.pageIndex == 115 && ARouterUtils.getOptionsTradeService() != null && (head.flags == ARouterUtils.getOptionsTradeService().getTradeMode() || head.flags == ARouterUtils.getOptionsTradeService().getTradeStatus())) {
                decodeComboStrategyList(buf, length, head);
            } else if (head.pageCount == 16 && head.pageIndex == 2) {
                decodeStockAmount(buf, length, head);
            } else {
                decodeSegment(buf, length, head);
            }
        } else {
            // main type 0 and unknown main types are ignored
            switch (head.pageCount) {
                // Main type 144 bodies always take the generic decodeMdbf path, whatever the child
                // type.
                case 144:
                    decodeMdbf(buf, length, head);
                    break;
                case 146:
                    switch (head.pageIndex) {
                        case 0:
                            decodeServerVersion(buf, length, head);
                            break;
                        case 1:
                            // The flag is set before decoding; OptTradeQqNettyNet.receive reads
                            // it, and while it is true requests are no longer written straight to
                            // the socket.
                            app.isqqReconnect = true;
                            decodeAccountInfo(buf, length, head);
                            break;
                        case 2:
                            decodeReply2(buf, length, head);
                            break;
                        case 17:
                            saveTradeServerConfig(buf, length, head);
                            break;
                        case 34:
                            decodeResponse0122(buf, length, head);
                            break;
                        case 39:
                            decodeResponse0127(buf, length, head);
                            break;
                        case 40:
                            decodeReply40(buf, length, head);
                            break;
                        case 41:
                            decodeReply41(buf, length, head);
                            break;
                        case 43:
                            decodeReply43(buf, length, head);
                            break;
                        case 44:
                            decodeReply44(buf, length, head);
                            break;
                        case 36:
                            decodeResponse0124(buf, length, head);
                            break;
                        case 37:
                            decodeResponse0125(buf, length, head);
                            break;
                        case 73:
                            decodeReply73(buf, length, head);
                            break;
                        case 243:
                            decodeReply243(buf, length, head);
                            break;
                        case 254:
                            decodeReply254(buf, length, head);
                            break;
                        case 212:
                            // Only flags 21 and 22 get the single-number extraction of
                            // decodeMustNum; any other flags value on child type 212 is decoded
                            // generically.
                            if (head.flags == 21 || head.flags == 22) {
                                decodeMustNum(buf, length, head.flags, head);
                            } else {
                                decodeMdbf(buf, length, head);
                            }
                            break;
                        case 213:
                            decodeStringResult(buf, length, head);
                            break;
                        // Unlisted child types of 146 still get a generic decode, whereas unlisted
                        // child types of 150 are dropped.
                        default:
                            decodeMdbf(buf, length, head);
                            break;
                    }
                    break;
                case 150:
                    switch (head.pageIndex) {
                        case 121:
                            decodeReply121(buf, length, head);
                            break;
                        case 122:
                            decodeReply122(buf, length, head);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleBinStream(Bin_Stream_Head binStreamHead, byte[] buf, int length, int streamType) {
        // Each of stream types 11, 12 and 13 has its own buffer and output file; any other stream
        // type is ignored.
        if (streamType == 11) {
            appendSignPdf(binStreamHead, buf);
        } else if (streamType == 12) {
            appendRiskPdf(binStreamHead, buf);
        } else if (streamType == 13) {
            appendNoticePdf(binStreamHead, buf);
        }
    }

    /**
     * Converts each chunk to text and appends it; when endFlag is 1 the whole text is
     * Base64-decoded and written to ElecSign.pdf. Unlike the risk and notice streams, no
     * completion response is posted.
     */
    private void appendSignPdf(Bin_Stream_Head binStreamHead, byte[] buf) {
        if (signPdfBuffer == null) {
            signPdfBuffer = new StringBuffer();
        }
        signPdfBuffer.append(ByteUtil.bytesToString(buf));
        if (binStreamHead.endFlag == 1) {
            String pdfText = signPdfBuffer.toString();
            // Clearing before saving leaves the buffer empty for the next document even if the
            // write fails, because savePdf swallows its own exceptions.
            signPdfBuffer.setLength(0);
            savePdf(Base64.decode(pdfText, Base64.DEFAULT), "/ElecSign.pdf");
        }
    }

    private void appendRiskPdf(Bin_Stream_Head binStreamHead, byte[] buf) {
        if (riskPdfBuffer == null) {
            riskPdfBuffer = new StringBuffer();
        }
        riskPdfBuffer.append(ByteUtil.bytesToString(buf));
        if (binStreamHead.endFlag == 1) {
            String pdfText = riskPdfBuffer.toString();
            riskPdfBuffer.setLength(0);
            savePdf(Base64.decode(pdfText, Base64.DEFAULT), "/ElecRisk.pdf");

            // A header-only response with main type 18, child type 12 tells listeners the risk PDF
            // is on disk.
            MC_FrameHead frameHead = new MC_FrameHead();
            frameHead.pageCount = 18;
            frameHead.pageIndex = 12;
            postResponse(frameHead);
        }
    }

    private void appendNoticePdf(Bin_Stream_Head binStreamHead, byte[] buf) {
        if (noticePdfBuffer == null) {
            noticePdfBuffer = new StringBuffer();
        }
        noticePdfBuffer.append(ByteUtil.bytesToString(buf));
        if (binStreamHead.endFlag == 1) {
            String pdfText = noticePdfBuffer.toString();
            noticePdfBuffer.setLength(0);
            savePdf(Base64.decode(pdfText, Base64.DEFAULT), "/ElecNotice.pdf");

            // Main type 18, child type 13 signals that the notice PDF has been written.
            MC_FrameHead frameHead = new MC_FrameHead();
            frameHead.pageCount = 18;
            frameHead.pageIndex = 13;
            postResponse(frameHead);
        }
    }

    /**
     * Writes to the external files directory plus "/pdf" plus name, for example
     * ".../files/pdf/ElecRisk.pdf". Any exception, including getExternalFilesDir returning null
     * when storage is unavailable, is caught and printed, so callers never learn of a failure.
     */
    private void savePdf(byte[] buf, String name) {
        try {
            //创建文件夹
            String baseurl = QlMobileApp.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + "/pdf";
            String urlpath = baseurl + name;

            File destDir = new File(baseurl);
            if (!destDir.exists()) {
                if (destDir.mkdirs()) {
                    L.e("OptQqDecode", "创建文件夹成功");
                } else {
                    L.e("OptQqDecode", "创建文件夹失败");
                }
            }

            File url = new File(urlpath);
            if (!url.exists()) {//判断文件是否存在
                if (url.createNewFile()) {
                    L.e("OptQqDecode", "创建文件夹成功");
                } else {
                    L.e("OptQqDecode", "创建文件夹失败");
                }
            } else {
                // Deleting and recreating makes the file empty, so the seek to its length below
                // lands at 0 and the new PDF replaces the old one instead of being appended to it.
                url.delete();//存在删除后重新创建
                url = new File(urlpath);
                if (url.createNewFile()) {
                    L.e("OptQqDecode", "创建文件夹成功");
                } else {
                    L.e("OptQqDecode", "创建文件夹失败");
                }
            }
            File mfile = url;
            // Mode "rwd" makes each write reach the storage device synchronously, so the file is
            // complete once write returns.
            RandomAccessFile raf = new RandomAccessFile(mfile, "rwd");
            try {
                raf.seek(mfile.length());
                raf.write(buf);
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads field 27 of the first record and cuts it at the first dot, so "120.00" becomes "120"
     * and "35" is unchanged. mPageId receives the frame's flags (21 or 22), letting the receiver
     * tell which of the two requests this answers.
     */
    private void decodeMustNum(byte[] buf, int length, byte mPageId, MC_FrameHead frameHead) {
        L.e("146_212", "action");

        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();

        MustNumBean mustNumBean = new MustNumBean();

        mustNumBean.num = mdbf.getString(27);

        // keep only the integer part
        int dotIndex = TextUtils.indexOf(mustNumBean.num, ".");
        if (dotIndex != -1) {
            mustNumBean.num = TextUtils.substring(mustNumBean.num, 0, dotIndex);
        }

        mustNumBean.mPageId = mPageId;
        postResponse(mustNumBean, frameHead);
    }

    /**
     * Builds the combo strategy list only when tag count equals record count; otherwise nothing is
     * posted. Each record is reached by seek(i). If reading any field throws, the loop stops and
     * the records gathered so far are still posted: with 5 records and a failure at index 3, a
     * list of 3 is sent.
     */
    private void decodeComboStrategyList(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录

        int tagCount = mdbfNew.getTagCount();     //获得字段的Tag（ID）个数
        int recordCount = mdbfNew.getRecordCount();    //获得记录个数

        if (tagCount == recordCount) {
            ZuHeCeLueTypeData zuHeCeLueTypeData = new ZuHeCeLueTypeData();
            List<ZuHeCelueType> zuHeCelueTypeList = new ArrayList<>();
            // pageId takes the flags value, which routing limited to the service's trade mode or
            // trade status, so the receiver can tell which query this list answers.
            zuHeCeLueTypeData.pageId = frameHead.flags;
            for (int i = 0; i < recordCount; i++) {
                try {
                    mdbfNew.seek(i);
                    ZuHeCelueType zuHeCelueType = new ZuHeCelueType();
                    zuHeCelueType.exchangeNum = mdbfNew.getInt(22);
                    zuHeCelueType.exchangeName = mdbfNew.getString(24);
                    zuHeCelueType.comboCode = mdbfNew.getString(1767);
                    zuHeCelueType.comboName = mdbfNew.getString(397);
                    zuHeCelueType.sameEndDateType = mdbfNew.getString(1737);
                    zuHeCelueType.sameEndDateName = mdbfNew.getString(1738);
                    zuHeCelueType.sameObjectType = mdbfNew.getString(1739);
                    zuHeCelueType.sameObjectName = mdbfNew.getString(1740);
                    zuHeCelueType.sameUnitType = mdbfNew.getString(1741);
                    zuHeCelueType.sameUnitName = mdbfNew.getString(1742);
                    zuHeCelueType.legCount = mdbfNew.getInt(1743);
                    zuHeCelueType.legDirect1 = mdbfNew.getString(1770);
                    zuHeCelueType.legDirectN1 = mdbfNew.getString(1731);
                    zuHeCelueType.legType1 = mdbfNew.getString(1727);
                    zuHeCelueType.legTypeN1 = mdbfNew.getString(1728);
                    zuHeCelueType.legRightNo1 = mdbfNew.getInt(1744);
                    zuHeCelueType.legAmount1 = mdbfNew.getInt(1730);
                    zuHeCelueType.legDirect2 = mdbfNew.getString(1700);
                    zuHeCelueType.legDirectN2 = mdbfNew.getString(1736);
                    zuHeCelueType.legType2 = mdbfNew.getString(1732);
                    zuHeCelueType.legTypeN2 = mdbfNew.getString(1733);
                    zuHeCelueType.legRightNo2 = mdbfNew.getInt(1745);
                    zuHeCelueType.legAmount2 = mdbfNew.getInt(1735);
                    zuHeCelueType.nearExpireDays = mdbfNew.getString(1746);
                    zuHeCelueTypeList.add(zuHeCelueType);
                } catch (Exception e) {
                    L.e(e.getMessage());
                    break;
                }
            }
            zuHeCeLueTypeData.zuHeCelueTypeList = zuHeCelueTypeList;
            postResponse(zuHeCeLueTypeData, frameHead);
        }
    }

    /**
     * Uses the same tag-count equals record-count guard, reads field 187 from the first record and
     * drops any decimal part, so "300.0" posts 300. If the remaining text is not an integer,
     * parseInt throws and no response is posted.
     */
    private void decodeStockAmount(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录

        int tagCount = mdbfNew.getTagCount();     //获得字段的Tag（ID）个数
        int recordCount = mdbfNew.getRecordCount();    //获得记录个数

        if (tagCount == recordCount) {

            SearchKeWeiTuoNum keWeiTuoNum = new SearchKeWeiTuoNum();
            keWeiTuoNum.pageId = frameHead.flags;
            String stockAmount = mdbfNew.getString(187);
            if (stockAmount.contains(".")) {
                stockAmount = stockAmount.substring(0, stockAmount.indexOf("."));
            }

            keWeiTuoNum.stockAmount = Integer.parseInt(stockAmount);
            postResponse(keWeiTuoNum, frameHead);
        }
    }

    /**
     * Collects the packets of a trade server config file that arrives in more than one packet; a
     * new stream is started at each seqNo 0.
     */
    private ByteArrayOutputStream tempStreamBuff = null;

    //获取交易配置信息文件
    private void saveTradeServerConfig(byte[] buf, int length, MC_FrameHead head) {
        L.e("//获取交易配置信息文件:", "starthead.PackageNum==" + head.msgType + "head.PackageNo==" + head.seqNo);

        if (head.msgType > 1) {
            if (head.seqNo == 0) {
                tempStreamBuff = new ByteArrayOutputStream();
            }
            // Packets that arrive before any seqNo 0 packet find no stream and are dropped.
            if (tempStreamBuff != null) {
                tempStreamBuff.write(buf, 0, length);
            }
        }
        //获取配置文件完成
        if (head.seqNo + 1 == head.msgType) {
            if (head.msgType == 1) {
                app.saveConfigFile("src/opguojin/assets/trade_server.ini", buf);
            } else {
                if (tempStreamBuff != null) {
                    app.saveConfigFile("src/opguojin/assets/trade_server.ini", tempStreamBuff.toByteArray());
                }
            }
        }
    }

    /**
     * Field 21 of the first record is the source for makeKey, which fills the first 16 bytes of
     * the inherited cryptKey; byte 16 is then set to 0, so cryptKey must hold at least 17 bytes.
     * Field 20 is stored as the server version only when a connect address exists.
     */
    private void decodeServerVersion(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        // 加密验证
        String encryptSource = mdbf.getString(21);
        byte[] sourceBuf = encryptSource.getBytes();
        int source_i = encryptSource.length();
        CDataEncrypt.makeKey(sourceBuf, source_i, cryptKey, 16);
        cryptKey[16] = 0;

        ConnectAddress connectAddress = app.mConnectAddress;
        if (connectAddress != null) {
            connectAddress.qqserverVersion = mdbf.getString(20);
        }
        postResponse(mdbf, frameHead);
    }

    /**
     * The body holds two MDBF blocks back to back. The first parseHeader returns where the second,
     * stock holder block starts, and that block is parsed from there with the remaining length:
     * with length 500 and a first block ending at 320, the holder block is parsed from 320 for 180
     * bytes.
     */
    private void decodeAccountInfo(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        int next_offset = mdbf.parseHeader(buf, 0, length);	//帐号信息
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        app.qqAccountInfo.SetAccountInfo(mdbf);
        printMdbf(mdbf);

        MDBF holderMdbf = new MDBF();
        holderMdbf.parseHeader(buf, next_offset, length - next_offset);
        app.qqAccountInfo.SetStockHolderInfo(holderMdbf);
        printMdbf(mdbf);

        postResponse(mdbf, frameHead);
    }

    /**
     * Posts the MDBFNew positioned on its first record; 0125 and 0127 follow the same pattern.
     */
    private void decodeResponse0122(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录
        postResponse(mdbfNew, frameHead);
        L.e("OptQqDecode", "0122:" + mdbfNew);
    }

    /**
     * Here the caller receives the raw bytes rather than a parsed object.
     */
    private void decodeResponse0124(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录
        postResponse(buf, frameHead);
        L.e("OptQqDecode", "0124:" + mdbfNew);
    }

    private void decodeResponse0125(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录
        postResponse(mdbfNew, frameHead);
        L.e("OptQqDecode", "0125:" + mdbfNew);
    }

    private void decodeResponse0127(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.loadFromBytes(buf, 0, length);
        mdbfNew.moveToFirst();     //将第一条记录指针移到第一条记录
        postResponse(mdbfNew, frameHead);
        L.e("OptQqDecode", "0127:" + mdbfNew);
    }

    /**
     * Parse, move to the first record, post the MDBF and log; the handlers for 254, 40, 41, 43,
     * 44, 121, 122 and 73 repeat this pattern.
     */
    private void decodeReply2(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.i("OptQqDecode", "146_2:" + mdbf);
    }

    private void decodeReply254(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_254:" + mdbf);
    }

    private void decodeReply40(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_40:" + mdbf);
    }

    private void decodeReply41(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_40:" + mdbf);
    }

    private void decodeReply43(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_40:" + mdbf);
    }

    private void decodeReply44(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_44:" + mdbf);
    }

    private void decodeReply121(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.i("OptQqDecode", "150_121:" + mdbf);
    }

    private void decodeReply122(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.i("OptQqDecode", "150_122:" + mdbf);
    }

    /**
     * Child type 243 goes through the same generic decodeMdbf as unlisted child types and only
     * adds a log line.
     */
    private void decodeReply243(byte[] buf, int length, MC_FrameHead frameHead) {
        decodeMdbf(buf, length, frameHead);
        L.e("OptQqDecode", "response_146_243:");
    }

    /**
     * Unlike the other handlers this one is public, so it can also be called from outside the
     * dispatcher.
     */
    public void decodeReply73(byte[] buf, int length, MC_FrameHead frameHead) {
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();
        postResponse(mdbf, frameHead);
        L.e("OptQqDecode", "146_73:" + mdbf);
    }

    /**
     * Posts field 29 of the first record as a plain String instead of the parsed MDBF.
     */
    private void decodeStringResult(byte[] buf, int length, MC_FrameHead frameHead) {
        L.e("146_213", "action");

        MDBF mdbf = new MDBF();
        mdbf.parseHeader(buf, 0, length);
        mdbf.seekFirst();

        String data = mdbf.getString(29);

        postResponse(data, frameHead);
        L.e("146_213" + ":" + data);
    }
}
