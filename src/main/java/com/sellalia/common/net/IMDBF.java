package com.sellalia.common.net;

public interface IMDBF
{
	/// <summary>
	/// 获取MDBF的记录数目
	/// </summary>
	public int getRecordCount();
	/// <summary>
	/// 根据字段ID获取MDBF中某个字段的整型值
	/// </summary>
	public int getInt(int fieldId);

	/// <summary>
	/// 根据字段ID获取MDBF中某个字段的字符串值
	/// </summary>
	public String getString(int fieldId);

	/// <summary>
	/// 记录指针移动到指定的位置
	/// </summary>
	public int seek(int index);
}
