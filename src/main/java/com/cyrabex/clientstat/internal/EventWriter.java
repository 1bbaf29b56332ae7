package com.cyrabex.clientstat.internal;

import com.cyrabex.clientstat.event.Event;

import java.io.File;
import java.io.IOException;

/**
 * 事件写入接口策略
 * <ul>包含4个抽象行为</ul>
 * <ul>
 * <li>1. 写入事件{@link EventWriter#writeEvent(Event)} <br/>
 * <p> 2. 新建文件{@link EventWriter#newFile()} <br/> </p>
 * <p> 3. 删除文件{@link EventWriter#deleteFile(File)} <br/> </p>
 * <p> 4. 获取EventFileProvider{@link EventWriter#getEventFileProvider()} <br/> </p>
 * </ul>
 */
public interface EventWriter {

    /**
     * 写事件到文件
     * @param event  Event
     * @return 返回本次统计事件写入到的文件
     * @throws IOException IOException
     */
    File writeEvent(Event event) throws IOException;

    /**
     * 创建新文件
     * @throws IOException IOException
     */
    void newFile() throws IOException;

    /**
     * 删除文件
     * @param file File
     * @throws IOException IOException
     */
    void deleteFile(File file) throws IOException;

    /**
     * 获取内部的EventFileProvider
     * @return com.cyrabex.clientstat.internal.EventFileProvider
     */
    EventFileProvider getEventFileProvider();
}
