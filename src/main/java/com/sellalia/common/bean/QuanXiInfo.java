package com.sellalia.common.bean;

public class QuanXiInfo {
	public String zqdm;// 股票代码
	public String zqmc;// 股票名称
	/**
	 * compareFromTime reads this as yyyymmdd, splitting it with /10000, /100%100 and %100.
	 */
	public int data;// 登记日
	public byte market;// 市场
	public int pgNume;// 配股数量(每10股配)
	public int pgPrice;// 配股价格
	public int bonus;// 派现金额 * 10000的值
	public int sgNume;// 送股数量(每10股送)
	public int zzNume;// 转增股数量(每10股送)
	public long capitalStock;// 股本 * 10000的值
	public long circulateStock;// 流通股 * 10000的值
	public int qxPrice;// 除权价
	public int qxPriceOfBefore;// 除权前一天收盘价
	public int SplitConsolidation;// 分拆(合并),上证不是扩缩股，深圳扩缩股为小数部分使用3位，一般股票统一都用3位



	/**
	 * 比較當前時間時候處于該選定時間之上
	 * 
	 * @param timeHM
	 *            時分型間請按 HH:mm 格式組成為 timeHM 比如分時則為 930
	 * @param cq
	 *            cq=1:當天分時圖，2:日線，【3:周線】，【4】:一次盤前，【5】:一次除权，【6】:二次盘前，【7】:二次除权，【8】:
	 *            盘中
	 * @param face
	 *            0:前复权，1:不复权
	 * @return 返回1:當前時間比選定時間早,返回-1:當前時間比選定時間晚,返回0:當前時間等于選定時間.
	 */
	public int compareFromTime(int timeHM, byte cq, byte face) {
		// cq 1 compares the raw yyyymmdd value. cq 4 to 8 pack that day with a fixed time: 9:35,
		// 10:30, 9:45, 10:00 and 11:30 respectively. Any other cq leaves now at 0.
		int now = 0;
		switch (cq) {
		case 1:
			now = data;
			break;
		case 4:
			now = getQLDateTime(data / 10000, data / 100 % 100, data % 100, 9, 35);
			break;
		case 5:
			now = getQLDateTime(data / 10000, data / 100 % 100, data % 100, 10, 30);
			break;
		case 6:
			now = getQLDateTime(data / 10000, data / 100 % 100, data % 100, 9, 45);
			break;
		case 7:
			now = getQLDateTime(data / 10000, data / 100 % 100, data % 100, 10, 0);
			break;
		case 8:
			now = getQLDateTime(data / 10000, data / 100 % 100, data % 100, 11, 30);
			break;
		}

		// The result is 1 when this record's value is greater than timeHM. timeHM must use the
		// same encoding as the chosen cq: raw yyyymmdd for cq 1, getQLDateTime for cq 4 to 8.
		if (now > timeHM)
			return 1;
		else if (now == timeHM)
			return 0;
		else
			return -1;
	}

	/**
	 * Bit layout is minute in 6 bits, hour in 5 from bit 6, day in 5 from bit 11, month in 4 from
	 * bit 16, and year from bit 20. This orders the ints chronologically. Example: year 1, month
	 * 2, day 3, 9:35 gives 1048576+131072+6144+576+35 = 1186403. Years of 2048 or more set the
	 * sign bit and the value turns negative.
	 */
	public static int getQLDateTime(int year, int month, int day, int hour, int minute) {
		return (year << 20) | (month << 16) | (day << 11) | (hour << 6) | (minute);
	}

}
