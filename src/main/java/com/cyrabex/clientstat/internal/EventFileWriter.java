/*
 * Appends each event as one serialized line to the current event file. It takes a new file from
 * the provider when none is set or the current one has been deleted, and leaves file creation and
 * deletion to that provider.
 */
package com.cyrabex.clientstat.internal;

import android.content.Context;

import com.cyrabex.clientstat.StatProxy;
import com.cyrabex.clientstat.event.Event;
import com.cyrabex.clientstat.serializer.GsonSerializer;
import com.cyrabex.clientstat.serializer.Serializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * EventFileWriter 是 EventWriter 的默认实现: 每个事件序列化为一行, 追加到当前事件文件
 */
public class EventFileWriter implements EventWriter {

    private EventFileProvider eventFileProvider;
    private Serializer serializer;
    /** 当前写入的事件文件 */
    private File currentFile;

    public EventFileWriter(Context context, StatProxy statProxy) {
        eventFileProvider = new DefaultEventFileProvider(context);
        serializer = new GsonSerializer();
    }

    @Override
    public File writeEvent(Event event) throws IOException {
        // After deleteFile removes the current file, exists() is false, so the next event starts a
        // fresh file instead of the append stream recreating the deleted one.
        if (currentFile == null || !currentFile.exists()) {
            newFile();
        }
        // The file is opened in append mode and closed after every event, so each line has been
        // written out by the time the method returns.
        Writer writer = new OutputStreamWriter(new FileOutputStream(currentFile, true), "UTF-8");
        try {
            // The newline separates events, so the serializer's output must itself contain no line
            // breaks.
            writer.write(serializer.serialize(event) + "\n");
        } finally {
            writer.close();
        }
        return currentFile;
    }

    @Override
    public void newFile() throws IOException {
        // Only replaces the current file; the previous one stays on disk.
        currentFile = eventFileProvider.newEventFile();
    }

    @Override
    public void deleteFile(File file) throws IOException {
        eventFileProvider.delEventFile(file);
    }

    @Override
    public EventFileProvider getEventFileProvider() {
        return eventFileProvider;
    }
}
