/*
 * Carries one download job's settings as public mutable fields: start and end positions, progress,
 * URL, save paths, context, handler and timeout.
 */
package com.raltelio.bean;

import android.content.Context;
import android.os.Handler;

/**
 * 传参对象，包装类
 * 
 * 
 */
public class APKFileBean {

    /** 开始位点 */
    public int mStartPos;
    /** 结束位点 */
    public int mEndPos;
    /** 已完成大小 */
    public int mCompleteSize;
    /** 下载地址 */
    public String mUrl;
    public Context mContext;
    /** 下载文件 base保存路径 */
    public String mSavePath;
    public String mSaveFullPath;
    public Handler mHandler;
    public int mTimeOut;
    /** 下载句柄是否需要中断 */
    public boolean isInterrupt;
    /** 要下载的文件大小 */
    public int mFileSize;

    {
        // The instance initializer runs before any constructor body, so each new instance starts
        // with a timeout of 5000 and not interrupted.
        mTimeOut = 5000;
        isInterrupt = false;
    }

    public APKFileBean() {

    }
    
}
