package com.cyrabex.clientstat.internal;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * EventFileProvider,即事件文件管理器:
 * <ul>
 * <p>
 * 1. 列出满足条件的文件,see {@link EventFileProvider#list()};<br/>
 * </p>
 * <p>
 * 2. 新建事件文件,see {@link EventFileProvider#newEventFile()}; <br/>
 * </p>
 * <p>
 * 3. 清空文件目录,see {@link EventFileProvider#clearEventFiles()}; <br/>
 * </p>
 * <p>
 * 4. 删除文件,see {@link EventFileProvider#delEventFile(File)} <br/>
 * </p>
 * <p>
 * </ul>
 */
public interface EventFileProvider {

    /**
     * 列出所有满足条件的事件文件.
     *
     * @return List<File>
     */
    List<File> list();

    /**
     * 新创建一个事件文件
     *
     * @return 新的事件文件
     * @throws IOException IOException
     */
    File newEventFile() throws IOException;

    /**
     * 清空目前已有的事件统计文件
     */
    void clearEventFiles();

    /**
     * 删除事件统计文件
     *
     * @param file file
     */
    void delEventFile(File file);
}
