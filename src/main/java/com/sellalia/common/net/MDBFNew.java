/*
 * Holds an in-memory table of fixed-width binary records. Each field is described by a tag, a type
 * byte, a size and an offset within the row, and all rows sit back to back in one growable byte
 * buffer. Fields are laid out in order by addField (through the setters), readFieldInfos or
 * buildFields, each growing recordSize by the field width. fieldIndex maps a tag to its position
 * plus one. A cursor set by seek picks the row that the getters read and the setters write.
 * loadFromBytes and packTo read and write a dump made of an 8-byte header of four shorts, 7-byte
 * field descriptors and raw rows, while appendTable and mergeFrom combine tables.
 */
package com.sellalia.common.net;

import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.Arrays;

//-----------------------------------------------------------------------------
// *                       class MDBFNew
// * 类MDBFNew实现了IMDBF的所有方法。
// 代码实现里使用的类和结构体声明位于文件结尾处
//------------------------------------------------------------------------------
public final class MDBFNew implements IMDBF {
    //------------------------------------------------------
    int fieldCount;
    /**
     * Number of rows in buffer; appendRow, appendData and addField grow the buffer by recordSize
     * per row alongside this count so the two stay in step.
     */
    public int recordCount;
    /**
     * Preallocated descriptors; only the first fieldCount entries are in use, and clear does not
     * reset them, so entries beyond fieldCount may hold old values.
     */
    MDBF_FieldInfo[] fieldInfos;
    /**
     * Indexed by tag, holds the field position plus one, with 0 meaning no field has that tag;
     * tags outside 0..65534 make array access throw.
     */
    int[] fieldIndex;
    /**
     * 数据缓存结构体
     */
    tagListBuffer buffer;
    /**
     * 当前行号
     */
    int currentRow;
    /**
     * 当前行在缓存中的偏移
     */
    int currentRowOffset;
    /**
     * 每条记录的字节数
     */
    int recordSize;
    /**
     * 数据头中的总记录数
     */
    private int tagCount;
    /**
     * 数据头中的总记录数
     */
    int headerRowCount;
    /**
     * 数据头中的起始记录号
     */
    int packedRowCount;

    /**
     * Allocates all 65535 descriptors and the tag index up front so no later method needs to grow
     * them, then clear puts the table in its empty state.
     */
    public MDBFNew() {
        this.fieldInfos = new MDBF_FieldInfo[65535];
        for (int i = 0; i < 65535; i++) {
            fieldInfos[i] = new MDBF_FieldInfo();
        }
        this.tagCount = 0;
        this.fieldIndex = new int[65535];
        this.buffer = new tagListBuffer();
        this.clear();
    }

    /**
     * 将给定的目标表MDBFNew追加到该表后面
     *
     * @param table 追加的表
     * @return 成功时返回最后一条记录的索引, 找不到返回-1
     */
    public int appendTable(MDBFNew table) {
        // 判断给定的源表在结构布局上和该表是否一致
        if (this.hasSameLayout(table)) {
            // 直接使用二进制数据追加得了
            return this.append(table);
        }
        // 必须借助于字段而逐字段追加了
        for (int j = 0; j < table.getRecordCount(); j++) {
            // appendRow adds a row at the end and moves this table's cursor there, which is where
            // the copies below write.
            this.appendRow();
            // seek sets table.currentRowOffset, the byte offset of source row j used in the copy.
            table.seek(j);
            byte[] theData = table.buffer.getData();
            for (int i = 0; i < table.getFieldCount(); i++) {
                MDBF_FieldInfo info = table.fieldInfos[i];
                // Fields are matched by tag, not by position; source fields whose tag this table
                // lacks are skipped.
                MDBF_FieldInfo dest = this.getFieldInfo(info.tag);
                if (dest != null) {
                    // Only the shorter width is copied, e.g. a 6-byte source field into a 4-byte
                    // destination copies 4 bytes, and a narrower source leaves the rest of the
                    // destination field unchanged.
                    System.arraycopy(theData, table.currentRowOffset + info.offset, this.buffer.getData(), this.currentRowOffset + dest.offset, Math.min(info.size, dest.size));
                }
            }
        }
        // Returns the last row index, which is -1 only when both tables are empty.
        return this.moveToLast();
    }

    /**
     * 打包数据到指定的缓存区, 转储格式用作其他结构的子表
     *
     * @param startRow 指定的开始记录
     * @param rows     需要复制的行数
     * @param buffer   目的缓存区
     * @param offset   缓存区的偏移量
     * @param capacity 缓存区可用的大小
     * @return 打包后的字节数
     */
    public int packTo(int startRow, int rows, byte[] buffer, int offset, int capacity) {
        int rowCount = 0;
        // An empty table, a non-positive row request or a zero record width writes only an 8-byte
        // header of zeros.
        if (0 == this.recordCount || rows <= 0 || this.recordSize <= 0) {
            ByteUtil.writeLong(buffer, offset, 0L);// 8字节全零的数据头
            return 8;
        }
        // Each descriptor takes 7 bytes: a 4-byte tag, a 2-byte size and a 1-byte type.
        int headerLength = this.fieldCount * 7;
        int rowLength = this.recordSize;        //每行字节数
        // Whole rows that fit after header and descriptors; e.g. capacity 100, 3 fields (21 bytes)
        // and 10-byte rows give (100 - 8 - 21) / 10 = 7 rows.
        int maxRowCount = (capacity - 8 - headerLength) / rowLength;
        rowCount = Math.min(rows, maxRowCount);
        // When not even one row fits, the header keeps the total count and start row but reports 0
        // fields and 0 rows, and no descriptors follow.
        if (rowCount <= 0) {
            ByteUtil.writeShort(buffer, offset, (short) 0);
            ByteUtil.writeShort(buffer, offset + 2, (short) this.recordCount);
            ByteUtil.writeShort(buffer, offset + 4, (short) startRow);
            ByteUtil.writeShort(buffer, offset + 6, (short) 0);
            return 8;
        }
        // Total written: header, descriptors and rowCount rows, including any zero rows added
        // below.
        int bytesUsed = 8 + headerLength + rowCount * rowLength;
        // Header shorts in order are field count, total record count, start row and rows in this
        // dump, the offsets loadFromBytes reads; counts above 32767 wrap in the short cast.
        ByteUtil.writeShort(buffer, offset, (short) this.getFieldCount());//字段数
        ByteUtil.writeShort(buffer, offset + 2, (short) this.recordCount);
        ByteUtil.writeShort(buffer, offset + 4, (short) startRow);
        ByteUtil.writeShort(buffer, offset + 6, (short) rowCount);
        offset += 8;
        for (int i = 0; i < this.fieldCount; i++) {
            MDBF_FieldInfo infoThis = this.fieldInfos[i];
            ByteUtil.writeInt(buffer, offset, infoThis.tag);
            offset += 4;
            ByteUtil.writeShort(buffer, offset, infoThis.size);
            offset += 2;
            ByteUtil.writeByte(buffer, offset++, infoThis.type);
        }
        // Rows asked for past the records (the senders ask for getFieldCount() rows) go out as
        // zero rows; only the records are copied from the buffer.
        int copyCount = Math.max(0, Math.min(rowCount, this.recordCount - startRow));
        // copyCount is 0 when startRow is at or past recordCount, so then nothing is read from the
        // buffer.
        if (copyCount > 0) {
            System.arraycopy(this.buffer.getData(), startRow * this.recordSize, buffer, offset, copyCount * this.recordSize);
        }
        // Zeroes the rows from copyCount up to rowCount; when both are equal the range is empty.
        Arrays.fill(buffer, offset + copyCount * this.recordSize, offset + rowCount * this.recordSize, (byte) 0);
        return bytesUsed;
    }

    /**
     * 增加一行新记录
     *
     * @return 返回最后一行位置, 失败则返回-1
     */
    public int appendRow() {
        // The buffer grows by one record width before the count rises, so moveToLast seeks a row
        // that already has storage.
        this.buffer.advance(this.recordSize);
        ++this.recordCount;
        return this.moveToLast();
    }

    /**
     * 将二进制数据转换为该对象
     *
     * @param reader   数据
     * @param offset   数据偏移
     * @param capacity 数据长度
     * @return 成功转换后数据的长度
     */
    public int loadFromBytes(byte[] reader, int offset, int capacity) {
        // Clearing first means every -1 return leaves the table with no fields and no rows.
        this.clear();
        if (capacity < 8) {
            return -1;
        }
        // Offsets match packTo: 0 field count, 2 total records, 4 start row, 6 rows in this dump.
        short nRowCount = ByteUtil.readShort(reader, offset + 6); // 本次Dump的记录数
        short nFieldCount = ByteUtil.readShort(reader, offset + 0);    // 字段数目
        // A dump with no fields, such as the 8-byte header packTo writes for an empty table,
        // consumes exactly 8 bytes and leaves the table empty.
        if (nFieldCount <= 0) {
            return 8;
        }
        if (nRowCount < 0) {
            return -1;
        }
        // Descriptors take 7 bytes each, e.g. 3 fields need 21 bytes after the 8-byte header.
        int headerSize = nFieldCount * 7;
        int remainder = capacity - 8;
        if (remainder < headerSize) {
            return -1;
        }
        if (this.readFieldInfos(reader, offset + 8, nFieldCount) < 0) {
            return -1;
        }
        // Set after readFieldInfos because its clear resets headerRowCount; both fields take the
        // header's total record count, not the rows in this dump.
        this.tagCount = this.headerRowCount = ByteUtil.readShort(reader, offset + 2);
        this.packedRowCount = ByteUtil.readShort(reader, offset + 4);     // 本Dump的起始记录号
        int bytesRead = 8 + headerSize;
        int maxBytes = remainder - headerSize;
        // Computed as long so row count times row width cannot overflow int before the bounds
        // check; e.g. 12-byte rows and 5 rows need 60 bytes after the descriptors.
        long blockSize = (long) this.recordSize * nRowCount;
        if (maxBytes < blockSize) {
            this.clear();
            return -1;
        }
        // Rows are appended as raw bytes, leaving the cursor on the last row.
        this.appendData(reader, offset + 8 + headerSize, nRowCount);
        // Bytes consumed, e.g. 8 + 21 + 60 = 89 for 3 fields and 5 rows of 12 bytes.
        return bytesRead + (int) blockSize;
    }

    /**
     * 获取当前行的某个字段的值
     *
     * @param tag 标识
     * @return 提取的值, 失败则返回0
     */
    public long getLongValue(int tag) {
        //基于当前行数计算起始地址
        MDBF_FieldInfo fieldInfo = this.getFieldInfo(tag);
        // A missing tag or a cursor that seek left at -1 yields 0 rather than reading the buffer.
        if (fieldInfo == null || this.currentRowOffset == -1) {
            return 0;
        }
        int start = this.currentRowOffset + fieldInfo.offset;
        byte[] data = buffer.getData();
        // Type 0 is single-byte text whose length STD.getByteStringLen finds within the field
        // width, parsed as a decimal long, e.g. the bytes "42" give 42.
        if (fieldInfo.type == 0) {          // 单字节字符串
            try {
                int byteStringLen = STD.getByteStringLen(data, start, fieldInfo.size);
                String s = new String(data, start, byteStringLen);
                return (s.length() <= 0) ? 0 : Long.parseLong(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (fieldInfo.type == 1) {   // 数值
            // Type 1 is a binary number whose width chooses the read in readNumber.
            return readNumber(data, start, fieldInfo.size);
        } else if (fieldInfo.type != 3) {   // 3: 宽字符串
            // Types other than 0, 1 and 3 yield 0.
            return 0;
        }
        // 宽字符串, 单字节字符串解析失败时也会走到这里
        try {
            // The wide text is parsed as a decimal long, and an empty string gives 0.
            StringBuffer readString = readString(data, start, fieldInfo.size);
            return (readString.length() <= 0) ? 0 : Long.parseLong(readString.toString());
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
            return 0;
        }
    }

    /**
     * 将给定的MDBFNew的后面每行追加到该表后面
     * 不做相同性判断，要追加的表必须和该表结构相同
     *
     * @param table 追加的表
     * @return 成功时返回最后一条记录的索引, 找不到返回-1
     */
    public int append(MDBFNew table) {
        // Copies the source's raw rows from byte 0, so both tables need the same recordSize and
        // field offsets; appendTable checks this with hasSameLayout before calling.
        return this.appendData(table.buffer.getData(), 0, table.getRecordCount());
    }

    /**
     * 追加二进制数据到表后面
     *
     * @param reader 二进制数据
     * @param offset 偏移
     * @param length 行数
     * @return 成功时返回最后一条记录的索引, 找不到返回-1
     */
    int appendData(byte[] reader, int offset, int length) {
        // length counts rows, so the byte count is recordSize times length; with 0 rows the buffer
        // append does nothing since it ignores non-positive sizes.
        this.buffer.append(reader, offset, this.recordSize * length);
        this.recordCount += length;
        return this.moveToLast();
    }

    @Override
    public String getString(int tag) {
        String s = "";
        MDBF_FieldInfo fieldInfo = this.getFieldInfo(tag);
        if (fieldInfo == null || this.currentRowOffset == -1) {
            return "";
        }
        int start = this.currentRowOffset + fieldInfo.offset;
        byte[] data = this.buffer.getData();
        if (data == null) {
            return "";
        }
        // Type 0 is decoded with the platform default charset up to STD.strlen's length, type 1 is
        // formatted as decimal and type 3 read as wide text; any other type gives an empty string.
        switch (fieldInfo.type) {
            case 0:
                int length = STD.strlen(data, start, fieldInfo.size);
                L.i("String--->" + new String(data, start, length));
                s = new String(data, start, length);
                break;
            case 1:
                s = Long.toString(readNumber(data, start, fieldInfo.size));
                break;
            case 3:
                return readString(data, start, fieldInfo.size).toString();
        }
        return s;
    }

    public int mergeFrom(byte[] reader, int offset, int length) {
        // The dump is parsed into a temporary table; a non-positive load result is returned
        // unchanged and this table is left as it was.
        MDBFNew theBuffer = new MDBFNew();
        int iResult = theBuffer.loadFromBytes(reader, offset, length);
        if (iResult <= 0) {
            return iResult;
        }
        // An empty target simply takes the parsed table's layout and rows wholesale.
        if (this.recordCount == 0) {
            this.copyRows(theBuffer, 0, -1);
            return iResult;
        }
        // 首先看看两个对象的结构布局是否相同
        if (!this.hasSameLayout(theBuffer)) {
            // 必须整理出新的结构表了
            MTC_FieldInfo[] theFields = new MTC_FieldInfo[65535];
            // Working copy of this table's fields, holding tag, type and size only, into which the
            // incoming fields are merged.
            for (int i = 0; i < 65535; i++) {
                theFields[i] = new MTC_FieldInfo();
            }
            MDBF_FieldInfo infoThis = this.fieldInfos[0];
            MTC_FieldInfo infoOther = theFields[0];
            int nSrcFieldCount = 0;
            for (int i = 0; i < (this.getFieldCount()); i++, nSrcFieldCount++) {
                infoThis = this.fieldInfos[i];
                infoOther = theFields[i];
                infoOther.tag = infoThis.tag;
                infoOther.type = infoThis.type;
                infoOther.size = infoThis.size;
            }
            int nDestFieldCount = nSrcFieldCount;
            boolean bResultStructChanged = false;
            infoThis = theBuffer.fieldInfos[0];
            // Each incoming tag not yet listed is appended, and a listed tag whose incoming size
            // is larger is widened; e.g. existing tag 5 of size 4 meeting incoming size 8 becomes
            // 8 wide.
            for (int i = 0; i < theBuffer.getFieldCount(); i++) {
                infoOther = theFields[0];
                MDBF_FieldInfo infoAnother = theBuffer.fieldInfos[i];
                int j;
                for (j = 0; j < nDestFieldCount; j++) {
                    infoOther = theFields[j];
                    if (infoOther.tag == infoAnother.tag) {
                        break;
                    }
                }
                if (j == nDestFieldCount) {
                    // 字段目前还不存在
                    if (nDestFieldCount < 65535) {
                        // 没有超出最大字段限制，可以新增此字段
                        infoOther = theFields[nDestFieldCount];
                        infoOther.tag = infoAnother.tag;
                        infoOther.type = infoAnother.type;
                        infoOther.size = infoAnother.size;
                        nDestFieldCount++;
                        bResultStructChanged = true;
                    }
                } else {
                    if (infoAnother.size > infoOther.size) {
                        infoOther.size = infoAnother.size;
                        bResultStructChanged = true;
                    }
                }
            }
            // Only an added or widened field rebuilds this table: a new table with the merged
            // layout takes this table's rows field by field, then replaces it through copyFrom.
            if (bResultStructChanged == true) {
                // 原来的结构无法满足现在的情况了，必须用新的结构创建一个缓冲区
                MDBFNew pNewBuffer = new MDBFNew();
                pNewBuffer.buildFields(theFields, nDestFieldCount);
                pNewBuffer.appendTable(this);
                this.copyFrom(pNewBuffer);
            }
        }
        // appendTable copies raw rows when the layouts now match and otherwise copies field by
        // field by tag.
        this.appendTable(theBuffer);
        return iResult;    // 本次调用解析的字节数
    }

    /**
     * 获取行数
     *
     * @return 行数
     */
    @Override
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * 获取字段数
     *
     * @return 字段数
     */
    public int getFieldCount() {
        return fieldCount;
    }

    /**
     * 定位到指定的记录
     *
     * @param row 记录的位置(index)
     * @return 成功时返回index, 失败则返回-1
     */
    @Override
    public int seek(int row) {
        // Out-of-range rows, including every row of an empty table, set the cursor to -1 so the
        // getters return defaults.
        if (row < 0 || row >= this.recordCount) {
            this.currentRow = -1;
            this.currentRowOffset = -1;
            return -1;
        }
        this.currentRow = row;
        // Row offset is row times recordSize, e.g. row 3 of 12-byte rows starts at byte 36.
        this.currentRowOffset = this.recordSize * this.currentRow;
        return this.currentRow;
    }

    /**
     * 获取数据头中的总记录数
     *
     * @return 数据头中的总记录数
     */
    public int getTagCount() {
        return tagCount;
    }

    /**
     * 设置宽字节
     *
     * @param tag   标识
     * @param value 内容
     */
    public void setWideString(int tag, String value) {
        // Each call adds a new type 3 field two bytes per char, even when the tag exists, and
        // fieldIndex then points at the newest one; a null value adds a 0-width field.
        int nLen = value == null ? 0 : value.length();
        if (this.addField(tag, (byte) 3, nLen * 2)) {
            byte[] buffer = this.buffer.getData();
            // 定位当前行的指定字段位置
            int offset = this.currentRowOffset + this.fieldInfos[this.fieldCount - 1].offset;
            for (int i = 0; i < nLen; i++) {
                ByteUtil.writeChar(buffer, offset, value.charAt(i));
                offset += 2;
            }
        }
    }

    /**
     * 复制表到该表本身
     *
     * @param table 源表
     * @return 该表的行数
     */
    public int copyFrom(MDBFNew table) {
        // Replaces this table's layout and all its rows with the source's.
        return this.copyRows(table, 0, -1);
    }

    /**
     * 判断两个结构布局是否相同, 字段数不同时返回false
     *
     * @param table 比较的表
     * @return 相同时返回true
     */
    boolean hasSameLayout(MDBFNew table) {
        // Compares descriptors by position including offset and capacity, so the same fields in
        // another order, or one built by addField (capacity equals size) against one read from
        // bytes (capacity 0), count as different.
        if (this.getFieldCount() == table.getFieldCount()) {
            for (int i = 0; i < this.getFieldCount(); i++) {
                MDBF_FieldInfo info = this.fieldInfos[i];
                if (!info.matches(table.fieldInfos[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取某字段的值
     *
     * @param tag 标识
     * @return 该字段对应的值
     */
    @Override
    public int getInt(final int tag) {
        // Narrows the long from getLongValue, so values beyond int range keep only their low 32
        // bits.
        return (int) this.getLongValue(tag);
    }

    /**
     * 根据已有的结构布局创建该对象（不包含数据布局）
     *
     * @param theFields 已有的结构布局
     * @param nCount    字段数
     * @return 字段数
     */
    int buildFields(MTC_FieldInfo[] theFields, int nCount) {
        this.clear();
        this.fieldCount = Math.min(nCount, 65535);
        MDBF_FieldInfo infoThis = this.fieldInfos[0];
        MTC_FieldInfo infoOther = theFields[0];
        // Fields are laid out contiguously in the given order; e.g. sizes 4, 10 and 2 give offsets
        // 0, 4 and 14 and a recordSize of 16.
        for (int i = 0; i < this.fieldCount; i++) {
            infoOther = theFields[i];
            infoThis = this.fieldInfos[i];

            infoThis.tag = infoOther.tag;
            fieldIndex[infoThis.tag] = i + 1;
            infoThis.type = infoOther.type;
            infoThis.offset = (short) this.recordSize;
            infoThis.size = infoOther.size;
            this.recordSize += infoThis.size;
            infoThis.capacity = 0;
        }
        return this.fieldCount;
    }

    /**
     * 复制若干行数据到自身, 自身的结构布局替换为源的结构布局
     *
     * @param src       需要复制的源
     * @param row       源中起始复制的行号
     * @param maxRecord 最大复制的记录条数, -1表示不限
     * @return 自身新的记录条数
     */
    public int copyRows(MDBFNew src, int row, int maxRecord) {
        // clear empties the buffer and tag index before the source layout is copied in.
        clear(); //清空
        recordSize = src.recordSize;    //单条记录字节数
        headerRowCount = src.headerRowCount;
        packedRowCount = src.packedRowCount;
        fieldCount = src.fieldCount; //src字段总数
        for (int i = 0; i < src.fieldCount; i++) { //src fieldsinfo copy
            MDBF_FieldInfo infoThis = this.fieldInfos[i];
            MDBF_FieldInfo infoSrc = src.fieldInfos[i];
            infoThis.tag = infoSrc.tag;
            infoThis.type = infoSrc.type;
            infoThis.offset = infoSrc.offset;
            infoThis.size = infoSrc.size;
            infoThis.capacity = infoSrc.capacity;
        }
        // Copies the whole tag index, so tags absent from the source become absent here too.
        System.arraycopy(src.fieldIndex, 0, this.fieldIndex, 0, src.fieldIndex.length); //src fieldIndex copy
        if (row < 0) {
            row = 0;
        }
        if (row >= src.recordCount) {
            return recordCount;
        }
        // e.g. 10 source rows from row 4 with maxRecord 3 copy 3 rows; with -1 all 6 remaining
        // rows are copied.
        int nCanCopyCount = src.recordCount - row;
        int nRealCopyCount = Math.min((maxRecord == -1 ? nCanCopyCount : maxRecord), nCanCopyCount);
        if (nRealCopyCount > 0) {
            // This moves the source's cursor, which stays on the start row afterwards.
            src.seek(row);
            if (src.currentRowOffset != -1) {
                appendData(src.buffer.getData(), src.currentRowOffset, nRealCopyCount);
            }
        }
        return getRecordCount();
    }

    /**
     * 读取字段信息
     *
     * @param buffer   二进制数据
     * @param offset   偏移
     * @param capacity 字段数
     * @return 字段数, 字段信息无效时返回-1
     */
    int readFieldInfos(byte[] buffer, int offset, int capacity) {
        // Descriptor layout mirrors packTo: int tag, short size, byte type, 7 bytes per field.
        this.clear();
        this.fieldCount = Math.min(capacity, 65535);
        MDBF_FieldInfo infoThis = this.fieldInfos[0];
        for (int i = 0; i < this.fieldCount; i++) {
            infoThis = this.fieldInfos[i];
            int tag = ByteUtil.readInt(buffer, offset);
            short size = ByteUtil.readShort(buffer, offset + 4);
            // Offsets are stored as shorts, so the running record size is checked against
            // Short.MAX_VALUE, using the size before this field is added.
            if (tag < 0 || tag >= this.fieldIndex.length || size < 0 || this.recordSize > Short.MAX_VALUE) {
                this.clear();
                return -1;
            }
            infoThis.tag = tag;
            offset += 4;
            // Position plus one keeps 0 meaning absent; a repeated tag leaves the index on its
            // last occurrence.
            fieldIndex[infoThis.tag] = i + 1;
            infoThis.size = size;
            offset += 2;
            infoThis.type = ByteUtil.readByte(buffer, offset++);
            infoThis.offset = (short) this.recordSize;
            this.recordSize += infoThis.size;
            infoThis.capacity = 0;
        }
        return this.fieldCount;
    }

    /**
     * 设置字段信息
     *
     * @param tag   标识
     * @param type  标识类型
     * @param width 缓冲区
     */
    public boolean addField(int tag, byte type, int width) {
        // Appends the field at the end of every row; its capacity equals its width, unlike fields
        // laid out from bytes.
        if (this.fieldCount < 65535) {
            fieldIndex[tag] = this.fieldCount + 1;
            MDBF_FieldInfo fieldInfo = this.fieldInfos[this.fieldCount];
            fieldInfo.tag = tag;
            fieldInfo.type = type;
            fieldInfo.offset = (short) this.recordSize;
            fieldInfo.size = (short) width;
            fieldInfo.capacity = fieldInfo.size;
            this.recordSize += width;
            this.fieldCount++;
            if (this.recordCount == 0) {
                // On an empty table the first field also creates the single row the setters write
                // into.
                this.appendRow();
            } else {
                // The buffer grows by width per row and rows move from last to first so none is
                // overwritten before it moves; e.g. old width 8 plus 4 moves row 1 from bytes
                // 8..15 to 12..19 and zeroes 20..23.
                this.buffer.advance(width * this.recordCount);
                byte[] data = this.buffer.getData();
                int oldSize = this.recordSize - width;
                for (int r = this.recordCount - 1; r >= 0; r--) {
                    System.arraycopy(data, r * oldSize, data, r * this.recordSize, oldSize);
                    Arrays.fill(data, r * this.recordSize + oldSize, (r + 1) * this.recordSize, (byte) 0);
                }
                // The cursor returns to row 0, so a setter on a multi-row table writes the new
                // field of the first row.
                this.seek(0);
            }
            return true;
        }
        return false;
    }

    /**
     * 将指定的变量插入到表中
     *
     * @param tag   标识
     * @param value 变量
     */
    public void setInt(int tag, int value) {
        // 增加字段，大小为四字节的整数
        if (this.addField(tag, (byte) 1, 4)) {
            // Writes into the current row at the newly added field's offset.
            byte[] buffer = this.buffer.getData();
            int offset = this.currentRowOffset + this.fieldInfos[this.fieldCount - 1].offset;
            ByteUtil.writeInt(buffer, offset, value);
        }
    }

    /**
     * 数值以十进制文本插入
     */
    public void setString(int tag, int value) {
        setString(tag, String.valueOf(value));
    }

    /**
     * 将指定的变量插入到表中
     *
     * @param tag    标识
     * @param buffer 变量
     */
    public void setString(int tag, String buffer) {
        try {
            buffer = (buffer == null) ? "" : buffer;
            // Encoded with the platform default charset, so the field width is the encoded byte
            // count, e.g. 3 for "abc", and no terminator byte is stored.
            byte[] bName = buffer.getBytes();
            int nLen = bName.length;
            if (this.addField(tag, (byte) 0, nLen)) {
                byte[] data = this.buffer.getData();
                //定位当前行的指定字段位置
                int offset = this.currentRowOffset + this.fieldInfos[this.fieldCount - 1].offset;
                ByteUtil.writeBytes(data, offset, bName, 0, nLen);
            }
        } catch (Exception e) {
            // Any exception is logged and dropped, leaving whatever field addField already made.
            L.e(e.getMessage());
        }
    }

    /**
     * 回到第一条数据
     *
     * @return 成功时返回0, 失败则返回-1
     */
    public int moveToFirst() {
        return this.seek(0);
    }

    /**
     * 清空
     */
    public void clear() {
        // Resets counts and cursor, zeroes the tag index and the used part of the buffer;
        // descriptors and tagCount keep their values, but fieldCount 0 hides the descriptors.
        recordSize = 0;
        recordCount = 0;
        fieldCount = 0;
        currentRow = 0;
        currentRowOffset = 0;
        headerRowCount = 0;
        packedRowCount = 0;
        STD.memsetNew(fieldIndex, 0, fieldIndex.length);
        this.buffer.reset();
    }

    /**
     * 回到最后一条数据
     *
     * @return 成功时返回最后一条记录索引, 失败则返回-1
     */
    public int moveToLast() {
        // On an empty table this seeks -1 and so returns -1.
        return this.seek(this.recordCount - 1);
    }

    /**
     * 获取字段信息
     *
     * @param tag 标识
     * @return 返回字段信息
     */
    MDBF_FieldInfo getFieldInfo(int tag) {
        // The tag must lie within fieldIndex's bounds; 0 there means no such field.
        int i = fieldIndex[tag];
        if (i == 0) return null;
        return fieldInfos[i - 1];
    }

    /**
     * 按字段宽度读取数值, 宽度不是1、2、4、8时返回0
     */
    static long readNumber(byte[] data, int offset, int size) {
        // 1- and 2-byte reads come back as byte and short and are sign-extended, so a 1-byte field
        // holding 0xFF reads as -1.
        switch (size) {
            case 1:
                return ByteUtil.readByte(data, offset);
            case 2:
                return ByteUtil.readShort(data, offset);
            case 4:
                return ByteUtil.readInt(data, offset);
            case 8:
                return ByteUtil.readLong(data, offset);
            default:
                return 0L;
        }
    }

    /**
     * 读取宽字符串, 遇到'\0'结束
     */
    public static StringBuffer readString(byte[] data, int offset, int size) {
        // Reads at most size / 2 chars, so an odd final byte is ignored; e.g. a 6-byte field
        // holding "ab" and then a zero char yields "ab".
        int charCount = size / 2;
        StringBuffer result = new StringBuffer(charCount);
        for (int i = 0; i < charCount; i++) {
            char ch = ByteUtil.readChar(data, offset);
            if (ch == '\0') {
                break;
            }
            offset += 2;
            result.append(ch);
        }
        return result;
    }

    /**
     * 缓冲区
     */
    class tagListBuffer {
        /**
         * data stays null until the first growth; size is the used byte count and capacity the
         * allocated length.
         */
        byte[] data = null;
        int size = 0;
        int capacity = 0;

        public tagListBuffer() {
        }

        /**
         * Zeroes only the used bytes and keeps the allocation for reuse.
         */
        public void reset() {
            if (this.size > 0) {
                STD.memset(data, 0, this.size);
                this.size = 0;
            }
        }

        public byte[] getData() {
            return this.data;
        }

        public int ensureCapacity(int dstCapacity) {
            if (dstCapacity > this.capacity) {
                // Rounds up to a multiple of 1024, e.g. 1500 becomes 2048 and 1024 stays 1024;
                // only the used bytes are carried into the new array.
                int realCapacity = ((dstCapacity + 1023) >> 10) << 10;
                byte[] newData = new byte[realCapacity];
                if (this.size > 0) {
                    System.arraycopy(this.data, 0, newData, 0, this.size);
                }
                this.data = newData;
                this.capacity = realCapacity;
            }
            return this.capacity;
        }

        //////////////////////////////////////////////////////////////////////
        // 函数：advance
        // 功能：增大大小
        // 入参: dstSize    指定的增大量
        // 出参: 无
        // 返回值 true--成功 false--失败
        //////////////////////////////////////////////////////////////////////
        public boolean advance(int dstSize) {
            // Only extends the used size; no bytes are written into the new space.
            int newSize = this.size + dstSize;
            int newCapacity = this.ensureCapacity(newSize);
            if (newCapacity >= newSize) {
                this.size = newSize;
                return true;
            }
            return false;
        }

        //////////////////////////////////////////////////////////////////////
        // <<--功能：追加数据块
        // @srcData     指定的追加的内存块，来自外部
        // @srcOffset   内存块中的起始偏移
        // @srcSize     将要追加的字节数
        // >>--返回值    true--成功 false--失败 没有发生追加操作
        //////////////////////////////////////////////////////////////////////
        public boolean append(byte[] srcData, int srcOffset, int srcSize) {
            // A non-positive size returns false without touching the buffer.
            if (srcSize <= 0) {
                return false;
            }
            int newSize = this.size + srcSize;
            int newCapacity = this.ensureCapacity(newSize);
            if (newCapacity >= newSize) {
                System.arraycopy(srcData, srcOffset, this.data, this.size, srcSize);
                this.size = newSize;
                return true;
            }
            return false;
        }
    }

    //////////////////////////////////////////////////
    class MDBF_FieldInfo {
        /**
         * offset is the field's byte position within a row and size its width; capacity is set to
         * size by addField and to 0 by readFieldInfos and buildFields.
         */
        public int tag;
        public byte type;
        public short offset;
        public short size;
        public short capacity;

        public boolean matches(MDBF_FieldInfo another) {
            return (this.tag == another.tag)
                    && (this.type == another.type)
                    && (this.offset == another.offset)
                    && (this.size == another.size)
                    && (this.capacity == another.capacity);
        }
    }

    ///////////////////////////////////////////////////////////////
    class MTC_FieldInfo {
        /**
         * Layout-only descriptor used while merging, without offset or capacity, since buildFields
         * recomputes offsets.
         */
        public int tag;
        public byte type;
        public short size;
    }
}
