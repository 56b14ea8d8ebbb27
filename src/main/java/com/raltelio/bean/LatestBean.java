/*
 * Holds an update-check response as public serializable fields, all strings except a map of
 * verification results; forceUpdate is a string, so callers must compare its text rather than test
 * a boolean.
 */
package com.raltelio.bean;

import java.io.Serializable;
import java.util.HashMap;

public class LatestBean implements Serializable {

    private static final long serialVersionUID = 2919261058569728496L;
    
    /**
     * 强制更新
     */
    public String forceUpdate;
    /**
     * 最新版本
     */
    public String latestVer;
    /**
     * 下载地址
     */
    public String downloadUrl;
    /**
     * 发布时间
     */
    public String releaseDate;
    /**
     * 更新日志描述
     */
    public String changeLog;
    /**
     * 服务器端返回消息
     */
    public String msg;
    /**
     * 验证信息
     */
    public HashMap<String, String> verifyResult;
}
