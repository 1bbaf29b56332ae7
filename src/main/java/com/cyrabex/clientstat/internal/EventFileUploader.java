/*
 * Sends an event file to the configured upload URL on a fresh thread and reports the outcome
 * through the callback. uploadEventFileAsync reads the URL from ClientStat's shared proxy config
 * on the caller's thread. uploadEventFile then reads the whole file with readAll, POSTs it, and
 * parses a 2xx answer into UploadResult. Every outcome, including a missing URL, reaches the
 * callback on the upload thread, not on the caller's thread.
 */
package com.cyrabex.clientstat.internal;

import com.cyrabex.clientstat.ClientStat;
import com.google.gson.Gson;

import in.joye.urlconnection.client.Callback;
import in.joye.urlconnection.client.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * EventFileUploader 在子线程中把事件文件 POST 到配置的上传地址
 */
public class EventFileUploader {

    private static final String THREAD_NAME_UPLOAD_FILE = "client-stat-upload-file-thread";

    /**
     * 异步上传事件文件, 结果通过 callback 返回
     * @param eventFile 事件文件
     * @param callback 上传结果回调
     */
    public static void uploadEventFileAsync(final File eventFile, final Callback<UploadResult> callback) {
        // Read before the thread starts, so a URL change made after this call does not affect this
        // upload.
        final String uploadUrl = ClientStat.getStatProxy().getStatConfig().getUploadUrl();
        // Each call starts its own thread, so uploads of different files do not wait for one
        // another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadEventFile(uploadUrl, eventFile, callback);
            }
        }, THREAD_NAME_UPLOAD_FILE).start();
    }

    private static void uploadEventFile(String uploadUrl, File eventFile, Callback<UploadResult> callback) {
        if (uploadUrl == null) {
            // Status 0 marks failures that have no HTTP status.
            callback.failure(0, "the upload url is not configured.");
            return;
        }
        HttpURLConnection connection = null;
        try {
            // The whole file is held in memory so that its exact length is known before sending.
            byte[] body = readAll(new FileInputStream(eventFile));
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setDoOutput(true);
            // Sends a Content-Length of the body size instead of using chunked encoding, so the
            // number of bytes written must match body.length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // Any status outside 200..299, such as 404 or 500, is a failure that carries the
            // server's status and message.
            if (statusCode < 200 || statusCode >= 300) {
                callback.failure(statusCode, connection.getResponseMessage());
                return;
            }
            String answer = new String(readAll(connection.getInputStream()), "UTF-8");
            callback.success(new Gson().fromJson(answer, UploadResult.class), new Response(statusCode, answer));
        } catch (IOException e) {
            // Covers unreadable files and refused or broken connections, all reported with status
            // 0.
            callback.failure(0, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 4096-byte chunks and closes it even on error, so this method owns the
     * stream it is given. For example, a 10000-byte file is read as 4096, 4096 and 1808 bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
