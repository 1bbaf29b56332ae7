/*
 * Manages event files named "<pid>-<millis>.event". They live in two directories: one under the
 * public Downloads directory, used when external write permission holds (always below API 23), and
 * one under the app's files directory. newEventFile places each new file in the external directory
 * when permission holds and in the app directory otherwise. list gathers the current process's
 * files from both directories, while clearEventFiles empties both directories completely. The
 * permission result is cached in a volatile flag once it is granted.
 */
package com.cyrabex.clientstat.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cyrabex.clientstat.utils.FileUtil;
import com.cyrabex.clientstat.utils.Logger;
import com.cyrabex.clientstat.utils.TelephonyUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultEventFileProvider implements EventFileProvider {

    private static final String TAG = "DefaultEventFileProvide";

    public static final String EVENT_FILE_SUFFIX = ".event";

    private static final String EVENT_FILE_DIR = "client_stat";
    /** 标记当前进程 ID */
    private int mProcessId;
    /** 上一个事件文件名中的时间 */
    private long mLastFileTime;
    private Context mContext;
    /** 事件文件相对目录 */
    private String mRelativeDir;

    /**
     * Once true it stays true for this provider. While false, it is checked again on every call,
     * so a permission granted at runtime takes effect on the next call.
     */
    private volatile boolean writeExternalStorageGranted = false;

    public DefaultEventFileProvider(Context context) {
        this(context, EVENT_FILE_DIR);
    }

    public DefaultEventFileProvider(Context context, String relativeDir) {
        // A null context is rejected at once. A null relativeDir only falls back to the default
        // directory, with an error log.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        if (relativeDir == null) {
            relativeDir = EVENT_FILE_DIR;
            Logger.e(TAG, "custom event file dir is null, just use default dir {'%s'}", EVENT_FILE_DIR);
        }
        // Only the application context is kept, so an Activity passed in is not retained by the
        // provider.
        mContext = context.getApplicationContext();
        mRelativeDir = relativeDir;
        // The pid is read once. It feeds both the file names and the list filter, so each process
        // lists only its own files.
        mProcessId = android.os.Process.myPid();
        Logger.d(TAG, "current process id is %d", mProcessId);
    }

    /**
     * 列出当前进程的所有事件文件（即：SD卡 Download 目录下的事件文件目录 和 APP自己的
     * files 目录下的事件文件目录中，以当前进程 ID 开头的文件），文件名格式：
     * <br/>
     *  PROCESS_ID-TIME_MILLS.event
     * @return List<File>
     */
    @Override
    public List<File> list() {
        List<File> allEventFiles = new ArrayList<File>();
        final FilenameFilter filenameFilter = eventFileFilter();
        // The external directory is listed only when permission holds. listFiles returns null when
        // the directory is missing or unreadable, hence the null checks.
        if (hasStoragePermission(mContext)) {
            File[] externalFiles = externalStorageDirectory().listFiles(filenameFilter);
            if (externalFiles != null) {
                allEventFiles.addAll(Arrays.asList(externalFiles));
            }
        }

        File[] appFiles = appStorageDirectory().listFiles(filenameFilter);
        if (null != appFiles) {
            allEventFiles.addAll(Arrays.asList(appFiles));
        }
        Logger.d(TAG, "list all event files, the all file's size is %d.", allEventFiles.size());
        return allEventFiles;
    }

    /**
     * 创建新的事件文件
     * @return File
     * @throws IOException
     */
    @Override
    public synchronized File newEventFile() throws IOException {
        // synchronized so that concurrent callers read and advance mLastFileTime one at a time and
        // never produce the same name.
        File eventFileDir = null;
        // 优先考虑存放在 SD 卡上面
        if (hasStoragePermission(mContext)) {
            eventFileDir = externalStorageDirectory();
        } else {
            // 无SD卡权限，只能放在APP自身存储内
            eventFileDir = appStorageDirectory();
        }
        // A failed mkdirs is only logged; the createNewFile call below then reports the problem to
        // the caller.
        if (!eventFileDir.exists()) {
            boolean mkDirSuc = eventFileDir.mkdirs();
            if (!mkDirSuc) {
                Logger.e(TAG, "create dir '%s' failed." , eventFileDir.getAbsoluteFile());
            }
        }

        // Name is "<pid>-<millis>.event", for example "1234-1700000000000.event"; a call in the
        // same millisecond as the last one takes the next millisecond, so no name is reused.
        mLastFileTime = Math.max(System.currentTimeMillis(), mLastFileTime + 1);
        File eventFile = new File(eventFileDir,
                mProcessId + "-" + mLastFileTime + EVENT_FILE_SUFFIX);
        // false means a file with this name already existed. That is only logged, and the File is
        // still returned.
        boolean createFileSuc = eventFile.createNewFile();
        if (!createFileSuc) {
            Logger.e(TAG, "create file '%s' failed.", eventFile.getAbsoluteFile());
        } else {
            Logger.i(TAG, "create new event file {'%s'}", eventFile.getAbsoluteFile());
        }

        return eventFile;
    }

    /**
     * 删除事件文件目录中的所有文件
     */
    @Override
    public void clearEventFiles() {
        // Unlike list, this deletes every entry in both directories, whatever its pid or suffix.
        // The external directory is cleared only when permission holds.
        if (hasStoragePermission(mContext)) {
            File eventFileDir = externalStorageDirectory();
            if (eventFileDir.exists()) {
                File[] eventExternalFileArr = eventFileDir.listFiles();
                if (null != eventExternalFileArr) {
                    for (File file : eventExternalFileArr) {
                        delEventFile(file);
                    }
                    Logger.d(TAG, "delete external event file size is %d", eventExternalFileArr.length);
                }
            }
        }

        File eventFileDir = appStorageDirectory();
        if (eventFileDir.exists()) {
            File[] eventInnerFileArr = eventFileDir.listFiles();
            if (null != eventInnerFileArr) {
                for (File file : eventInnerFileArr) {
                    delEventFile(file);
                }
                Logger.d(TAG, "delete app event file size is %d", eventInnerFileArr.length);
            }
        }
    }

    /**
     * 删除文件
     * @param file File
     */
    @Override
    public void delEventFile(File file) {
        // A null or already missing file is logged and ignored, so deleting twice is harmless.
        if (file == null || !file.exists()) {
            Logger.e(TAG, "the file is null or not exist.");
            return;
        }
        FileUtil.delFile(file);
    }

    /**
     * 获得 SD 卡上面的事件文件目录, i.e. {/sdcard}/Download/client-stat-{PACKAGENAME}{mRelativeDir}/{PACKAGENAME}/.
     * @return SD 卡上的事件文件目录
     */
    private File externalStorageDirectory() {
        // The path is Downloads, then "client-stat-" plus the package name from TelephonyUtils,
        // with mRelativeDir appended directly with no separator, then the context's package name
        // as a subdirectory. With relativeDir "client_stat" and package a.b, that gives
        // Download/client-stat-a.bclient_stat/a.b.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadDir, File.separator
                + "client-stat-" + TelephonyUtils.getPackageName(mContext)
                + mRelativeDir
                + File.separator + mContext.getPackageName());
    }

    /**
     * 获得 APP 内部自身的事件文件目录, i.e. {mContext.getFilesDir()}/{mRelativeDir}
     * @return APP 内部自身的事件文件目录
     */
    private File appStorageDirectory() {
        // The app's own files directory needs no permission, so it is the fallback that is always
        // used when external permission is missing.
        File appFilesDir = mContext.getFilesDir();// in app
        return new File(appFilesDir, mRelativeDir);
    }

    /**
     * 获得 SD 卡外部写的权限
     * @param context Context
     * @return true: 已经获得权限, false: 尚未获得权限
     */
    private boolean hasStoragePermission(Context context) {
        // Below API 23 the permission is granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // api版本在6.0以前，不需要动态获取权限
            return true;
        } else {
            if (writeExternalStorageGranted) {
                return true;
            }
            // Context.checkSelfPermission exists only from API 23, which the branch above
            // guarantees.
            writeExternalStorageGranted = (context.
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED);
            return writeExternalStorageGranted;
        }
    }

    /**
     * 获得有效的事件文件过滤器,事件统计文件名格式为: PROCESS_ID-TIME_CURRENTTIMEMILLIS.event
     * @return 有效的事件文件过滤器
     */
    private FilenameFilter eventFileFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                // Matches the "<pid>-" prefix, so pid 12 does not accept files of pid 123; the
                // suffix is not checked.
                return fileName == null ? false :
                            fileName.startsWith(mProcessId + "-");
            }
        };
    }
}
