/*
 * Writes tagged messages to Logcat and appends them to one log file in the app's external
 * documents directory. Getting the singleton and calling init sets the file. Each log method then
 * logs its text and passes it to a synchronized writer. The writer creates the file and its parent
 * if they are absent, then opens, appends and closes the file for each message.
 */
package com.syretro.httplib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtils {
    private static LogUtils instance;
    public static final boolean IS_OUTPUT_LOG_FILE = true;
    private File logFile;

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    /**
     * Until this runs, logFile is null and every file write is skipped; the Log output still
     * happens. Without shared storage there is no files directory, so logFile stays null.
     */
    public File init(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        logFile = dir == null ? null : new File(dir, "JyLog.log");
        return logFile;
    }

    private LogUtils() {

    }


    public void logUploadLocationFlag(String msg) {
        Log.i("uploadFlag", msg);
        // Wrapped in newlines so each entry starts on its own line; logHttp and logLocation write
        // their text as given.
        writeLogToFile("\nuploadFlag -> " + msg + "\n");
    }

    public void logPushInfo(String msg) {
        Log.i("push", msg);
        writeLogToFile("\npushLog -> " + msg + "\n");
    }

    /**
     * The builder's contents are read once here, so later changes to it are not logged.
     */
    public void logHttp(StringBuilder msg) {
        String content = msg.toString();
        Log.i("Http", content);
        writeLogToFile(content);
    }

    public void logLocation(String msg) {
        Log.i("locationLogTag", msg);
        writeLogToFile(msg);
    }

    private synchronized void writeLogToFile(String log) {
        if (logFile == null) {
            return;
        }
        if (!logFile.exists()) {
            //如果父目录不存在，创建父目录
            File parentFile = logFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            //创建文件
            try {
                // When createNewFile returns false the message is dropped; when it throws, the
                // trace is printed and the write still goes ahead.
                if (!logFile.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //将数据存入文件
        FileOutputStream fos = null;
        try {
            // Append mode plus closing after each message means entries accumulate across calls
            // and app runs.
            fos = new FileOutputStream(logFile, true);
            // Encoded with the platform default charset.
            fos.write(log.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
