package com.android.acehk.ebook.eb201405131448224332;

/**
 * 广告展示时间段，GrobalVar.timeRanges 的元素类型；目前没有代码读写它的成员。
 */
public class TimeRange {
}
