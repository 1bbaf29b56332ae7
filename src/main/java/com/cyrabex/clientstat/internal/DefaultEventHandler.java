/*
 * Moves event writing and uploading off the caller's thread. The first handleEvent lazily starts a
 * background HandlerThread that runs an EventWriteHandler with an EventFileWriter, and every event
 * is then posted to it as a Message. On that thread each event is written, and the upload
 * strategies are tried in order. The first satisfied strategy rolls writing over to a new file and
 * uploads the old one asynchronously; the old file is deleted only after the server reports
 * success. The context and proxy from the first call are kept for the life of the handler.
 */
package com.cyrabex.clientstat.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.cyrabex.clientstat.StatProxy;
import com.cyrabex.clientstat.event.Event;
import com.cyrabex.clientstat.upload.UploadStrategy;
import com.cyrabex.clientstat.utils.DeviceUtil;
import com.cyrabex.clientstat.utils.Logger;

import in.joye.urlconnection.client.Callback;
import in.joye.urlconnection.client.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * DefaultEventHandler 是 EventHandler 的默认实现，此处统一处理用户提交的event
 */
public class DefaultEventHandler implements EventHandler {

    private static final String TAG = DefaultEventHandler.class.getSimpleName();
    private static final String THREAD_NAME_WRITE_FILE = "client-stat-write-file-thread";
    /**
     * null until the first event; written once inside createEventHandler and read without locking
     * afterwards.
     */
    private volatile Handler mEventHandler;
    /**
     * getEventWriter returns null until the first handleEvent has created the writer.
     */
    private volatile EventWriter eventWriter = null;
    /**
     * 构造函数.
     */
    public DefaultEventHandler() {
        Logger.i(TAG, "create new DefaultEventHandler instance.");
    }

    @Override
    public void handleEvent(Context context, Event event, StatProxy proxy) {
        // Fast path: after the first event, no locking is done here.
        if (mEventHandler == null) {
            createEventHandler(context, proxy);
        }
        // All events go through one looper thread, so they are written in the order they were
        // sent.
        final Message eventMsg = mEventHandler.obtainMessage();
        eventMsg.obj = event;
        mEventHandler.sendMessage(eventMsg);
    }

    @Override
    public EventWriter getEventWriter() {
        return eventWriter;
    }

    /**
     * EventWriteHandler，此实例会运行在子线程中.
     */
    static class EventWriteHandler extends Handler {
        private EventWriter eventWriter;
        /**
         * Taken once from the config the proxy holds when this handler is built. The same list is
         * used for every later event.
         */
        private List<UploadStrategy> uploadStrategyList;
        private Context context;

        public EventWriteHandler(Looper looper, Context context, StatProxy statProxy,
                                 EventWriter eventWriter) {
            super(looper);
            this.context = context;
            this.eventWriter = eventWriter;
            this.uploadStrategyList = statProxy.getStatConfig().getUploadStrategies();
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A message whose obj is null is logged and skipped before any write.
                Event event = (Event) msg.obj;
                if (event == null) {
                    Logger.e(TAG, "receive empty msg, and the event is null, just return.");
                    return;
                }
                // writeEvent returns the file this event landed in, and that file is what the
                // strategies judge.
                File file = eventWriter.writeEvent(event);
                // 检查是否满足上传条件, 满足第一个条件即上传
                for(UploadStrategy strategy : uploadStrategyList)
                {
                    // Strategies are checked in list order; the first one satisfied triggers the
                    // upload and the rest are skipped.
                    if (strategy.isSatisfied(file)) {
                        // 如果满足上传事件文件条件，则创建新的文件
                        eventWriter.newFile();
                        Logger.i(TAG, "【%s】the event file {'%s'} is satisfied upload condition {'%s'}, upload now.",
                            DeviceUtil.getProcessName(context), file.getAbsoluteFile(), strategy.getClass().getSimpleName());
                        // 上传event文件
                        uploadEventFile(file);
                        break;
                    }
                }
            } catch (IOException e) {
                // An IOException from writing or from newFile is only logged; the handler thread
                // keeps running.
                Logger.e(TAG, "write event to file failed, the error is %s.", e.getMessage());
            }
            // The base Handler.handleMessage does nothing, so this call has no effect on the
            // message.
            super.handleMessage(msg);
        }

        /**
         * 上传事件文件
         * @param eventFile file
         */
        private void uploadEventFile(final File eventFile) {
            if (eventFile != null && eventFile.exists()) {
                // Without network the file is neither uploaded nor deleted and stays on disk.
                if (!DeviceUtil.isNetAvailable(context)) {
                    Logger.e(TAG, "uploadEventFile(): the current net is not available, just return.");
                    return;
                }
                Logger.i(TAG, "start upload event file {'%s'}", eventFile.getAbsoluteFile());
                EventFileUploader.uploadEventFileAsync(eventFile, new in.joye.urlconnection.client.Callback<UploadResult>() {
                    @Override
                    public void success(UploadResult uploadResult, Response response) {
                        Logger.i(TAG, "upload file success, the result is %s.", uploadResult);
                        // 后台返回上传成功之后才删除事件文件
                        if (uploadResult != null && uploadResult.isUploadSuccess()) {
                            try {
                                eventWriter.deleteFile(eventFile);
                                Logger.i(TAG, "delete event file success.");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.i(TAG, "delete event file fail.");
                            }
                        }
                    }

                    public void failure(int statusCode, String errorMsg) {
                        Logger.e(TAG, "upload file failed, the reason is %s", errorMsg);
                    }
                });
            } else {
                Logger.e(TAG, "uploadEventFile(): the event file is null or not exists, just return.");
            }
        }
    }

    /**
     * The context and proxy of whichever call arrives first are the ones the writer and handler
     * keep.
     */
    private void createEventHandler(Context context, StatProxy statProxy) {
        if (mEventHandler == null) {
            // Double-checked creation on the class lock keeps concurrent first events from
            // starting two writer threads; the volatile fields publish them fully built.
            synchronized (DefaultEventHandler.class) {
                if (mEventHandler == null) {
                    eventWriter = new EventFileWriter(context, statProxy);
                    // Background priority keeps file writes and upload checks from competing with
                    // the UI thread.
                    HandlerThread handlerThread = new HandlerThread(THREAD_NAME_WRITE_FILE,
                            Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    // HandlerThread.getLooper blocks until the started thread has prepared its
                    // looper, so the handler is never built with a null looper.
                    mEventHandler = new EventWriteHandler(handlerThread.getLooper(), context, statProxy,
                            eventWriter);
                }
            }
        }
    }
}
