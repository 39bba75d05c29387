/*
 * Logging helpers that send each message to logcat under the app's tag and append it to a log file
 * named by the day; scanner data goes only to its own file. Every file write goes through
 * writeLog, which is static synchronized, so writers on different threads take turns on the class
 * lock and their lines are not interleaved.
 */
package com.evrovan.scanner.support.Utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evrovan.scanner.base.ScannerContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static String getErrorMessage(Throwable e) {
        // A Throwable with no message gives its toString, e.g. "java.lang.NullPointerException".
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public static void setActivityTitle(Fragment fragment, String title) {
        Activity activity = fragment.getActivity();
        // A fragment not attached to an activity is left alone.
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public static void logInfo(String message) {
        Log.i(ScannerContext.INSTANCE.getLogTag(), message);
        writeLog(ScannerContext.INSTANCE.getLOG_FILE(), message);
    }

    public static void logError(String title, String errorMessage) {
        Log.e(ScannerContext.INSTANCE.getLogTag(), title + ": " + errorMessage);
        writeLog(ScannerContext.INSTANCE.getLOG_FILE(), "ERROR " + title + ": " + errorMessage);
    }

    public static void logError(String title, Throwable e) {
        Log.e(ScannerContext.INSTANCE.getLogTag(), title, e);
        // The stack trace goes only to logcat; the file gets the message.
        writeLog(ScannerContext.INSTANCE.getLOG_FILE(), "ERROR " + title + ": " + getErrorMessage(e));
    }

    /**
     * The scanner's data, written to its own log file.
     */
    public static void logDataTransaction(String message) {
        writeLog(ScannerContext.INSTANCE.getSCANNER_LOG_FILE(), message);
    }

    /**
     * Appends a timed line to the log file of today; the file name's %s takes the date.
     */
    private static synchronized void writeLog(String fileNameFormat, String message) {
        Date now = new Date();
        // The name's %s takes the yyyyMMdd date, so a new file starts each day.
        File file = new File(String.format(fileNameFormat, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now)));
        File folder = file.getParentFile();
        // If the folder can't be made, the line is lost from the file but is still in logcat.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return;
        }
        // Opened in append mode; try-with-resources closes the writer even when writing fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + message + "\n");
        } catch (IOException e) {
            // A write failure is only warned about, so logging never throws into its caller.
            Log.w(ScannerContext.INSTANCE.getLogTag(), "Write log failed: " + e.getMessage());
        }
    }
}
