/*
 * Builds file names from the current time, to the millisecond, plus a given extension.
 */
package com.alibaba.muse.infra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameUtil {
    // 创建一个SimpleDateFormat对象来格式化日期
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
    /**
     * Synchronized because the shared SimpleDateFormat keeps mutable state while formatting.
     */
    public static synchronized String generateNameByTimestamp(String fileExtendName){
        // 获取当前时间并格式化为毫秒级时间戳的字符串
        Date date = new Date();
        String formattedDate = dateFormat.format(date);

        // 返回带有扩展名的最终文件名
        return formattedDate + "." + fileExtendName;
    }
}
