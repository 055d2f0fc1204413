/*
 * Stores a table of fixed-length records in one growable byte buffer, described by up to 256 field
 * descriptors holding id, type, length and offset within a row. Each set method adds a field and
 * writes it into the current row. serialize emits a 7-byte header, a 4-byte descriptor per field
 * and the row bytes, and parseHeader reads that same layout back. parseBytes merges a parsed
 * packet into the existing rows and widens the layout when fields differ. fieldIndexMap maps an id
 * to its descriptor, and cursorRow and cursorOffset choose the row the getters read.
 */
package com.sellalia.common.net;

import com.sellalia.utils.STD;

import java.util.Arrays;

/**
 * MDBF数据包：7字节包头 + 字段描述 + 定长记录数据
 */

public final class MDBF implements IMDBF
{
	/*
	 +---------------+--------+----------------------------------------------------------------------+
	 | 字段名         | 长度   | 备注                                                                 |
	 +---------------+--------+----------------------------------------------------------------------+
	 | 字段个数       | BYTE   |                                                                      |
	 | 总记录个数     | WORD   |                                                                      |
	 | 起始记录       | WORD   |                                                                      |
	 | 本包记录个数   | WORD   |                                                                      |
	 | 字段ID         | BYTE   | *重复度是字段个数的字段结构                                          |
	 | 字段长度       | WORD   |                                                                      |
	 | 字段类型       | BYTE   | 0:string; 1:1~8字节数字; 3:usc2                                      |
	 | 字段数据       | BYTE   | *重复度是本包记录个数，每条记录长度为各字段长度之和                  |
	 +---------------+--------+----------------------------------------------------------------------+
	 */

	private static final byte MD_NUMBER_FIELD =			0x01;
	private static final byte MD_ANSI_STRING_FIELD =		0x00;
	private static final byte MD_USC2_STRING_FIELD =		0x03;

	/**
	 * offset is the sum of the lengths of earlier fields. maxLength equals length only for fields
	 * added by addField and is 0 for parsed or merged fields. isSameAs compares maxLength too, so
	 * a built table and a parsed one with the same fields count as different layouts.
	 */
	private class MDBF_FieldInfo	{
		public int fieldId;//字段ID
		public short length;//字段长度
		public byte fieldType;//字段类型
		public short offset;//字段在记录内的偏移量
		public short maxLength;

		public boolean isSameAs(MDBF_FieldInfo fi) {
			return (fieldId == fi.fieldId &&
					fieldType == fi.fieldType &&
					offset == fi.offset &&
					length == fi.length &&
					maxLength == fi.maxLength);
		}
	}

	/**
	 * Carries only id, type and length while parseBytes assembles a combined field list for
	 * initFromInfos.
	 */
	private class MTC_FieldInfo
	{
		public int fieldId;
		public byte fieldType;
		public short length;
	}

	private MDBF_FieldInfo fieldInfos[];
	/**
	 * Indexed by field id, so ids must lie in 0..255. A value of 0 means the id is unknown, and
	 * values are read back with & 0xFF.
	 */
	private byte[] fieldIndexMap;//字段ID -> 字段序号+1
	private tagListBuffer buffer;
	
	private int fieldCount;//字段个数
	private int version;
	private int flags;
	private int rowCount;//总记录个数
	private int rowSize;//每条记录的字节数
	private int cursorOffset;//当前记录的数据偏移量
	private int cursorRow;//当前记录索引

	public MDBF() {
		// All 256 descriptor objects are created once and reused, because reset only zeroes the
		// counts and the id map.
		this.fieldInfos = new MDBF_FieldInfo[256];
		for(int i = 0; i < 256; i++) {
			fieldInfos[i] = new MDBF_FieldInfo();
		}

		this.fieldIndexMap = new byte[256];
		this.buffer = new tagListBuffer();
		
		reset();
	}

	public int serialize(int startRow, int numRows, byte[] dest, int offset, int size)
	{
		// With no rows, no requested rows or zero-width rows, only a 7-byte all-zero header is
		// written.
		if ((rowCount == 0) || (numRows <= 0) || (rowSize <= 0)) {
			ByteUtil.writeByte(dest, offset, (byte)0);
			ByteUtil.writeShort(dest, offset + 1, (short)0);
			ByteUtil.writeShort(dest, offset + 3, (short)0);
			ByteUtil.writeShort(dest, offset + 5, (short)0);
			return 7;
		}

		int fieldDef = fieldCount * 4;//字段描述的总长度
		// The row count is capped by the space left after the header and descriptors; for example,
		// size 200 with 3 fields and 16-byte rows allows (200 - 7 - 12) / 16 = 11 rows.
		int intersectionRowCount =
		Math.min(numRows, (size-7-fieldDef)/rowSize);

		int rowData = intersectionRowCount * rowSize;

		if(intersectionRowCount<=0)
		{
			ByteUtil.writeByte(dest,offset,(byte)0);//字段个数
			ByteUtil.writeShort(dest,offset+1,(short)rowCount);//总记录个数
			ByteUtil.writeShort(dest,offset+3,(short)startRow);//起始记录
			ByteUtil.writeShort(dest,offset+5,(short)0);//本包记录个数
			return 7;

		}
		int totalBytesSize = 7 + fieldDef + rowData;

		ByteUtil.writeByte(dest,offset,(byte)fieldCount);//字段个数
		ByteUtil.writeShort(dest,offset+1,(short)rowCount);//总记录个数
		ByteUtil.writeShort(dest,offset+3,(short)startRow);//起始记录
		ByteUtil.writeShort(dest,offset+5,(short)intersectionRowCount);	//本包记录个数
		offset+=7;

		for(int i = 0; i < fieldCount; i++)    {
			MDBF_FieldInfo fi = fieldInfos[i];
			
			ByteUtil.writeInt(dest, offset,fi.fieldId);
			offset+=1;
			
			ByteUtil.writeShort(dest,offset,(short)fi.length);
			offset+=2;
			
			ByteUtil.writeByte(dest,offset,(byte)fi.fieldType);
			offset+=1;
		}

		System.arraycopy(buffer.getBuffer(), startRow * rowSize, dest,
				offset, rowData);

		return totalBytesSize;
	}
	 
	
	public int writeTo(byte[] buffer, int offset, int size){
		return serialize(0,rowCount,buffer,offset,size);
	}

	/**
	 * With an identical layout, the source rows are appended as raw bytes. Otherwise each source
	 * row becomes a new row here and each field is copied by id, skipping ids this table lacks and
	 * copying the shorter of the two lengths, such as 10 bytes into a 16-byte field. Returns the
	 * index of the last row.
	 */
	private int mergeFrom(MDBF mdbf) {
		if (hasSameLayout(mdbf)) {
			return appendFrom(mdbf);
		} else {
			for (int r = 0; r < mdbf.getRecordCount(); r++) {
				advanceRow();
				mdbf.seek(r);
				byte[] sb = mdbf.buffer.getBuffer();
				for (int f = 0; f < mdbf.getFieldCount(); f++) {
					MDBF_FieldInfo fi = mdbf.fieldInfos[f];
					MDBF_FieldInfo dfi = getFieldInfo(fi.fieldId);
					if (dfi == null) {
						continue;
					}
					System.arraycopy(sb, mdbf.cursorOffset + fi.offset,
							buffer.getBuffer(), cursorOffset + dfi.offset,
							Math.min(fi.length, dfi.length));
				}
			}
			return seekLast();
		}
	}

	private int appendFrom(MDBF mdbf) {
		return appendBytes(mdbf.buffer.getBuffer(), 0, mdbf.getRecordCount());
	}

	private int appendBytes(byte[] data, int offset, int count) {
		buffer.append(data, offset, rowSize * count);
		rowCount += count;
		return seekLast();
	}

	// 字段个数不同时视为不同
	private boolean hasSameLayout(MDBF mdbf) {
		// Descriptors are compared by position, so the same fields in a different order count as a
		// different layout.
		if (getFieldCount() != mdbf.getFieldCount()) {
			return false;
		}
		if (getFieldCount() == mdbf.getFieldCount()) {
			for(int i = 0; i < getFieldCount(); i++) {
				MDBF_FieldInfo fi1 = fieldInfos[i];
				MDBF_FieldInfo fi2 = mdbf.fieldInfos[i];
				if (!fi1.isSameAs(fi2)) {
					return false;
				}
			}
		}
		return true;
	}

	public void reset() {
		rowCount = 0;
		fieldCount = 0;

		rowSize = 0;
		cursorRow = 0;
		cursorOffset = 0;
		version = 0;
		flags = 0;
		STD.memset(fieldIndexMap, 0, fieldIndexMap.length);
		buffer.clear();
	}
	/**
	 * Offsets accumulate; for example, lengths 4, 10 and 2 give offsets 0, 4 and 14 and a row size
	 * of 16.
	 */
	private int parseFieldInfos(byte[] parseBuffer, int offset, int count) {
		reset();
		fieldCount = Math.min(count, 256);
		for(int i = 0; i < fieldCount; i++) {
			MDBF_FieldInfo fi = fieldInfos[i];
			
			fi.fieldId=ByteUtil.readUnsignedByte(parseBuffer, offset);
			offset+=1;
			fieldIndexMap[fi.fieldId]=(byte)(i+1);
			
			fi.length=ByteUtil.readShort(parseBuffer, offset);
			offset+=2;
			
			fi.fieldType=ByteUtil.readByte(parseBuffer, offset);
			offset+=1;
			
			fi.offset = (short)rowSize;
			rowSize += fi.length;
			fi.maxLength = 0;
		}
		return fieldCount;
	}

	/**
	 * Parses into a temporary table first, so a packet that fails to parse returns its negative
	 * result without changing this table.
	 */
	public int parseBytes(byte[] data, int offset, int len) {
		int bytesParsed = 0;
		MDBF mdbf = new MDBF();
		bytesParsed = mdbf.parseHeader(data, offset, len);
		if (bytesParsed <= 0) {
			return bytesParsed;
		}
		if (rowCount == 0) {
			copyRecords(mdbf, 0, -1);
		} else {
			//字段结构不同时合并字段
			if (!hasSameLayout(mdbf)) {
				// Builds the union of both field lists: existing fields keep their order, unseen
				// incoming ids are appended, and a shared id keeps the larger length and the
				// existing type. For example, {1:4, 2:10} with incoming {2:16, 3:4} gives {1:4,
				// 2:16, 3:4}.
				MTC_FieldInfo[] newFields = new MTC_FieldInfo[256];
				for(int i = 0; i<256 ; i++){
					newFields[i] = new MTC_FieldInfo();
				}

				int newCount = 0;
				boolean modified = false;
				MDBF_FieldInfo fi1 = null;
				MTC_FieldInfo fi = newFields[0];
				for(int k = 0; k < getFieldCount(); k++)
				{
					fi1 = fieldInfos[k];
					fi = newFields[newCount];
					fi.fieldId = fi1.fieldId;
					fi.fieldType = fi1.fieldType;
					fi.length = fi1.length;
					newCount++;
				}
				MDBF_FieldInfo fi2 = mdbf.fieldInfos[0];
				for(int k = 0; k < mdbf.getFieldCount(); k++) {
					fi2 = mdbf.fieldInfos[k];
					int j = 0;
					fi = newFields[j];
					for (j = 0; j < newCount; j++) {
						fi = newFields[j];
						if (fi.fieldId == fi2.fieldId) {
							break;
						}
					}
					if (j == newCount)					{
						if (newCount < 256){
							fi = newFields[newCount];
							fi.fieldId = fi2.fieldId;
							fi.fieldType = fi2.fieldType;
							fi.length = fi2.length;
							newCount++;
						}
						else{
							continue;
						}
					} else if (fi2.length > fi.length){
						fi.length = fi2.length;
					}else{
						continue;
					}
					modified = true;
				}

				// Existing rows are copied field by field into a table with the combined layout,
				// and then this table takes over that layout and those rows.
				if (modified) {
					MDBF newHeapDbf = new MDBF();
					newHeapDbf.initFromInfos(newFields, newCount);

					newHeapDbf.mergeFrom(this);
					copyFrom(newHeapDbf);

				}
			}
			// Incoming rows are appended as raw bytes when the layouts now match, and otherwise
			// field by field, cut to this table's field lengths.
			mergeFrom(mdbf);
		}
		return bytesParsed;
	}

	//length为可用的数据长度，返回已解析的字节数，数据不足返回-1
	public int parseHeader(byte[] src, int offset, int length)	{
		reset();

		if(length < 7) {
			return -1;
		}

		// rowCount comes from the per-packet record count; the total count in the header is not
		// used for it.
		int curRows = ByteUtil.readShort(src, offset + 5) & 0xFFFF;//本包记录个数
		int count = ByteUtil.readUnsignedByte(src, offset);//字段个数
		if (count <= 0) {
			return 7;
		}

		version = ByteUtil.readByte(src, offset + 1);
		flags = ByteUtil.readByte(src, offset + 3);

		int remaining = length - 7;
		int fieldDef = count * 4;
		if (remaining < fieldDef) {
			return -1;
		}

		//parseFieldInfos会先reset，version和flags随之清零
		parseFieldInfos(src, offset + 7, count);
		for (int i = 0; i < fieldCount; i++) {
			// Lengths are signed shorts, so a stored length of 32768 or more reads as negative and
			// rejects the packet.
			if (fieldInfos[i].length < 0) {
				reset();
				return -1;
			}
		}
		int bytesParsed = 7 + fieldDef;
		// This uses a long because 255 fields of 32767 bytes times 65535 rows exceeds the int
		// range.
		long bufLen = (long) rowSize * curRows;

		if(remaining - fieldDef < bufLen) {
			reset();
			return -1;
		}
		appendBytes(src, offset + bytesParsed, curRows);
		// Returns all the bytes consumed; for example, 2 fields of 4 and 10 bytes with 3 rows give
		// 7 + 8 + 42 = 57.
		return bytesParsed + (int) bufLen;
	}

	public int seekLast() {
		return seek(rowCount - 1);
	}

	public int seekFirst() {
		return seek(0);
	}

	@Override
	public int seek(int offset)		{
		if (0 <= offset && offset < rowCount) {
			cursorRow = offset;
			cursorOffset = rowSize * cursorRow;
			return cursorRow;
		} else {
			cursorRow = -1;
			cursorOffset = 0;
			return -1;
		}
	}

	public int getFieldId(int fieldOrdinal) {
		if (0 <= fieldOrdinal && fieldOrdinal < fieldCount) {
			return fieldInfos[fieldOrdinal].fieldId;
		}
		return -1;
	}

	public int getFieldCount() {
		return fieldCount;
	}

	@Override
	public int getRecordCount() {
		return rowCount;
	}

	/**
	 * fieldId indexes the 256-entry map directly, so it must lie in 0..255.
	 */
	private MDBF_FieldInfo getFieldInfo(int fieldId) {
		int index = fieldIndexMap[fieldId] & 0xFF;
		MDBF_FieldInfo fi = null;
		if (index == 0) {
			return null;
		} else {
			fi = fieldInfos[index - 1];
		}
		return fi;
	}

	@Override
	public int getInt(int fieldId)	{
		// The long is narrowed by a cast, which keeps only its low 32 bits.
		return (int) getLong(fieldId);
	}

	public long getLong(int fieldId) {
		long ret = 0;
		MDBF_FieldInfo fi = getFieldInfo(fieldId);
		if (fi == null || cursorRow == -1)
		{
			return ret;
		}

		int realOffset = cursorOffset + fi.offset;
		byte[] destBuf = buffer.getBuffer();

		// Number fields are read as binary values of 1, 2, 4 or 8 bytes. Text fields are parsed as
		// decimal, so ANSI text 0012 gives 12, and empty or non-numeric text gives 0.
		switch (fi.fieldType) {
		case MD_NUMBER_FIELD:
			return readNumber(destBuf, realOffset, fi.length);
		case  MD_ANSI_STRING_FIELD: {
			int l = STD.getByteStringLen(destBuf, realOffset,
					fi.length);
			String sValue = new String(destBuf, realOffset, l);
			if (sValue.length() <= 0) {
				ret = 0L;
				break;
			}
			try {
				ret = Long.parseLong(sValue);
			} catch (NumberFormatException e) {
				ret = 0L;
			}
			break;
		}
		case MD_USC2_STRING_FIELD: {
			StringBuffer str = readUnicodeString(destBuf, realOffset,
					fi.length);
			if (str.length() <= 0) {
				ret = 0L;
				break;
			}
			try {
				ret = Long.parseLong(str.toString());
			} catch (NumberFormatException e) {
				ret = 0L;
			}
			break;
		}
			default:
				ret = 0L;


		}
		return ret;
	}

	@Override
	public String getString(int fieldId) {
		String result = "";
		MDBF_FieldInfo fi = getFieldInfo(fieldId);
		if (fi == null || cursorOffset == -1) {
			return result;
		}

		int realOffset = cursorOffset + fi.offset;
		byte[] destBuf = buffer.getBuffer();
		if(destBuf==null) {
			return "";
		}
		int l;
		// Number fields are rendered as decimal text, and an unknown type leaves the empty string.
		switch (fi.fieldType)
		{
			case MD_ANSI_STRING_FIELD:
				l = STD.strlen(destBuf, realOffset, fi.length);
				result = new String(destBuf, realOffset, l);
				break;

			case MD_NUMBER_FIELD:
				result = Long.toString(readNumber(destBuf, realOffset, fi.length));
				break;
			case MD_USC2_STRING_FIELD:
				StringBuffer str =readUnicodeString(destBuf, realOffset,fi.length);
				result = str.toString();
				break;
		}
		return result;
	}

	public void setInt(int fieldId, int num) {
		// Each call adds a new 4-byte column even when the id already exists, and the id then maps
		// to the newest column. Nothing is written once 256 fields exist.
		boolean inserted = addField(fieldId, MD_NUMBER_FIELD, 4);
		if (inserted) {
			int fieldIdx = fieldCount - 1;
			MDBF_FieldInfo fi = fieldInfos[fieldIdx];
			// After addField the cursor is on row 0, whether addField created that row or widened
			// existing rows, so the value lands in the first row.
			ByteUtil.writeInt(buffer.getBuffer(),cursorOffset+fi.offset,num);
		}
	}

	/**
	 * 数值以十进制文本写入
	 */
	public void setText(int fieldId, int value) {
		setText(fieldId, String.valueOf(value));
	}

	public void setText(int fieldId, String value) {
		String tmpStr = value != null ? value : "";
		// The field length is the byte length in the platform default charset, and a null value
		// makes a zero-length field.
		byte[] bytes = tmpStr.getBytes();
		int len = bytes.length;
		boolean inserted = addField(fieldId, MD_ANSI_STRING_FIELD, len);
		if (inserted) {
			int fieldIdx = fieldCount - 1;
			MDBF_FieldInfo fi = fieldInfos[fieldIdx];
			ByteUtil.writeBytes(buffer.getBuffer(),cursorOffset+fi.offset,bytes,0,len);
		}
	}

	public void setBytes(int fieldId, byte[] bytes) {
		int len = bytes.length;
		boolean inserted = addField(fieldId, MD_ANSI_STRING_FIELD, len);
		if (inserted) {
			int fieldIdx = fieldCount - 1;
			MDBF_FieldInfo fi = fieldInfos[fieldIdx];
			ByteUtil.writeBytes(buffer.getBuffer(),cursorOffset+fi.offset,bytes,0,len);
		}
	}

	public void setUnicode(int fieldId, String value) {
		int strLen = value.length();
		// Each UTF-16 char takes two bytes, and a null value throws NullPointerException at
		// value.length().
		boolean inserted = addField(fieldId, MD_USC2_STRING_FIELD, strLen * 2);
		if (inserted) {
			byte[] destBuf = buffer.getBuffer();
			char[] chs = value.toCharArray();
			int len = fieldCount - 1;
			int realOffset = cursorOffset + fieldInfos[len].offset;

			for(int i = 0; i < strLen; i++) {
				ByteUtil.writeChar(destBuf,realOffset,chs[i]);
				realOffset+=2;
			}
		}
	}

	/**
	 * A growable byte store in which length counts used bytes and capacity is the array size; the
	 * array is replaced only when more room is needed.
	 */
	static class tagListBuffer	{
		byte[] buf;
		int length;
		int capacity;

		public tagListBuffer(){
			buf = null;
			length = 0;
			capacity = 0;
		}

		public void clear() {
			if (length > 0) {
				STD.memset(buf, 0, length);
				length = 0;
			}
		}

		// 容量按1024字节向上取整
		public int ensureCapacity(int required) {
			if (required > capacity) {
				// Rounds up to a whole multiple of 1024, so 1500 becomes 2048 while 1024 stays
				// 1024.
				int newCapacity = (((required + 1023) >> 10) << 10);

				byte[] tmp = new byte[newCapacity];
				if (length > 0) {
					System.arraycopy(buf, 0, tmp, 0, length);
				}
				buf = tmp;
				capacity = newCapacity;
			}
			return capacity;
		}

		public boolean append(byte[] src, int offset, int count) {
			// A zero or negative count leaves the buffer unchanged and returns false.
			if (count <= 0) {
				return false;
			}
			int len = length + count;
			int cap = ensureCapacity(len);

			if (cap >= len) {
				System.arraycopy(src, offset, buf, length, count);
				length = len;
				return true;
			} else {
				return false;
			}
		}

		public byte[] getBuffer() {
			return buf;
		}

		public boolean advance(int count) {
			int len = length + count;
			int cap = ensureCapacity(len);
			if (cap >= len) {
				length = len;
				return true;
			} else {
				return false;
			}
		}
	}

	private int advanceRow() {
		buffer.advance(rowSize);
		rowCount++;
		return seekLast();
	}

	boolean addField(int fieldId, byte fieldType, int fieldLength) {
		boolean inserted = false;
		int fieldIdx = fieldCount;

		if (fieldIdx < 256) {
			int fieldOrdinal = fieldIdx;
			fieldIndexMap[fieldId] = (byte)(fieldOrdinal+1);

			MDBF_FieldInfo fi = fieldInfos[fieldOrdinal];

			fi.fieldId = fieldId;
			fi.fieldType = fieldType;
			fi.offset = (short) rowSize;
			fi.length = (short) fieldLength;
			fi.maxLength = fi.length;
			rowSize += fieldLength;

			fieldCount++;
			if (rowCount == 0) {
				advanceRow();
			} else {
				// Existing rows are widened in place: the buffer grows by fieldLength per row, and
				// rows move from last to first because moving front to back would overwrite later
				// rows before they move. For example, 3 rows of 8 bytes plus a 4-byte field move
				// from offsets 16, 8 and 0 to 24, 12 and 0, and each row's 4 new bytes are zeroed.
				int oldRowSize = rowSize - fieldLength;
				buffer.advance(fieldLength * rowCount);
				if (fieldLength > 0) {
					byte[] b = buffer.getBuffer();
					for (int r = rowCount - 1; r >= 0; r--) {
						System.arraycopy(b, r * oldRowSize, b, r * rowSize, oldRowSize);
						Arrays.fill(b, r * rowSize + oldRowSize, (r + 1) * rowSize, (byte) 0);
					}
				}
				seekFirst();
			}
			inserted = true;
		}
		return inserted;
	}

	int initFromInfos(MTC_FieldInfo[] fields, int count) {
		reset();
		fieldCount = Math.min(count, 256);

		MDBF_FieldInfo fi = fieldInfos[0];
		MTC_FieldInfo newfi = fields[0];
		for(int i = 0; i < fieldCount; i++)   {
			newfi = fields[i];

			fi = fieldInfos[i];
			fi.fieldId = newfi.fieldId;
			fieldIndexMap[fi.fieldId] = (byte)(i+1);
			fi.fieldType = newfi.fieldType;
			fi.offset = (short) rowSize;
			fi.length = newfi.length;

			rowSize += fi.length;

			fi.maxLength = 0;
		}
		return fieldCount;
	}

	public int copyFrom(MDBF mdbf) {
		return copyRecords(mdbf, 0, -1);
	}

	public int copyRecords(MDBF mdbf, int fromRecord,
			int copyLimit)    {
		this.reset();
		this.rowSize = mdbf.rowSize;
		this.version = mdbf.version;
		this.flags = mdbf.flags;
		this.fieldCount = mdbf.fieldCount;
		// This copies descriptor references, so both tables then share the same descriptor
		// objects.
		System.arraycopy(mdbf.fieldInfos, 0, this.fieldInfos, 0,
				mdbf.fieldCount);
		System.arraycopy(mdbf.fieldIndexMap, 0, this.fieldIndexMap, 0,
				mdbf.fieldIndexMap.length);

        if (fromRecord < 0){
            fromRecord = 0;
        }
		if (fromRecord >= mdbf.rowCount)    {
			return rowCount;
		}

		int available = mdbf.rowCount - fromRecord;

		// A limit of -1 means all remaining rows; for example, 10 rows starting at record 4 copy
		// 6, or 3 with a limit of 3.
		if (copyLimit == -1)	{
			copyLimit = available;
		}
		int recordsToCopy = Math.min(copyLimit, available);

        if (recordsToCopy > 0)
        {
            // This moves the source table's cursor to the first copied row.
            mdbf.seek(fromRecord);
            if (mdbf.cursorOffset != -1)
            {
            	appendBytes(mdbf.buffer.getBuffer(), mdbf.cursorOffset, recordsToCopy);
            }
        }
		return getRecordCount();
	}

	static long readNumber(byte[] src, int offset, int length) {
		long result = 0;
		// Only lengths 1, 2, 4 and 8 are decoded, and any other length gives 0.
		switch (length) {
		case 8:
			result = ByteUtil.readLong(src,offset);
			break;
		case 4:
			result = ByteUtil.readInt(src,offset);
			break;
		case 2:
			result = ByteUtil.readShort(src,offset);
			break;
		case 1:
			result = ByteUtil.readByte(src,offset);
			break;
		default:
			result = 0;
		}
		return result;
	}

	public static StringBuffer readUnicodeString(byte[] src, int offset, int srcLength){
		StringBuffer result = new StringBuffer(srcLength / 2);
		// Reads at most srcLength / 2 chars and stops at the first zero char. An odd last byte is
		// ignored, so 7 bytes give at most 3 chars.
		int cch = srcLength / 2;
		for (int i = 0; i < cch; i++) {
			char c = ByteUtil.readChar(src, offset);
			if (c == 0) {
				break;
			}
			offset = offset + 2;
			result.append(c);
		}
		return result;
	}
}
