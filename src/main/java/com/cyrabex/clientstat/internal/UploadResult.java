/*
 * Receives the server's JSON answer through Gson, which fills success and count from keys of the
 * same names; keys that are absent leave false and 0.
 */
package com.cyrabex.clientstat.internal;

/**
 * 服务器对上传事件文件的应答
 */
public class UploadResult {
    private boolean success;
    /** 服务器收到的事件条数 */
    private int count;

    public boolean isUploadSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "UploadResult{success=" + success + ", count=" + count + "}";
    }
}
