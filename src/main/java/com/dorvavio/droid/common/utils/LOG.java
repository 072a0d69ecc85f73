package com.dorvavio.droid.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The LOG utility allows controlling the log level from a config, so logging
 * can be limited to a specified level.
 */
public class LOG {

    /**
     * VERBOSE logging is enabled
     */
    public static final int VERBOSE = 2;
    /**
     * DEBUG logging is enabled
     */
    public static final int DEBUG = 3;
    /**
     * INFO logging is enabled
     */
    public static final int INFO = 4;
    /**
     * WARNING logging is enabled
     */
    public static final int WARN = 5;
    /**
     * ERROR logging is enabled
     */
    public static final int ERROR = 6;

    private static final String TAG = LOG.class.getSimpleName();
    private static final String LOG_FILE_DIR = "ocf_log";
    private static final String LOG_FILE_NAME = "ocf_logcat.txt";

    /**
     * This holds the threshold that every level-checked method compares against. It starts at
     * DEBUG, so VERBOSE output is suppressed until the level is lowered.
     */
    private static int LOGLEVEL = DEBUG;

    /**
     * Not instantiable; all methods are static.
     */
    private LOG() {
    }

    /**
     * Set the level of logging in LOG (level is integer, e.g. WARN == 5)
     *
     * @param level
     */
    public static void setLogLevel(int level) {
        // No range check is made here. A value above ERROR (6), such as 7, silences every
        // level-checked method, while one below VERBOSE (2) lets everything through.
        LOGLEVEL = level;
    }

    /**
     * Set the level of logging in LOG (level is string, e.g. "ERROR")
     *     2 - VERBOSE
     *     3 - DEBUG
     *     4 - INFO
     *     5 - WARN
     *     6 - ERROR
     * calling eg: LOG.setLogLevel("WARN")
     *
     * @param level
     */
    public static void setLogLevel(String level) {
        // Matching is exact and case-sensitive. An unknown string, "warn" or null leaves the
        // current level unchanged, although the log line below still reports it.
        if ("VERBOSE".equals(level)) LOGLEVEL = VERBOSE;
        else if ("DEBUG".equals(level)) LOGLEVEL = DEBUG;
        else if ("INFO".equals(level)) LOGLEVEL = INFO;
        else if ("WARN".equals(level)) LOGLEVEL = WARN;
        else if ("ERROR".equals(level)) LOGLEVEL = ERROR;
        // This line is written with android.util.Log directly, so it appears whatever the current
        // threshold is.
        Log.i("CordovaLog", "Changing log level to " + level + "(" + LOGLEVEL + ")");
    }

    /**
     * Returns boolean for if current loglevel is enabled.
     *
     * @param logLevel
     * @return boolean
     */
    public static boolean isLoggable(int logLevel) {
        // A level passes when it is at or above the threshold. With the default of DEBUG (3), INFO
        // (4) passes and VERBOSE (2) is dropped.
        return logLevel >= LOGLEVEL;
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     */
    public static void v(String tag, String msg) {
        // Each level-checked method compares its own constant against the threshold, so keep these
        // constants in ascending order of severity.
        if (LOG.VERBOSE >= LOGLEVEL) {
            Log.v(tag, msg);
        }

    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     */
    public static void d(String tag, String msg) {
        if (LOG.DEBUG >= LOGLEVEL) {
            Log.d(tag, msg);
        }
    }

    /**
     * Logs the message regardless of the log level.
     *
     * @param tag  Tag for logging
     * @param msg  Message to be logged.
     * @param flag Unused
     */
    public static void d(String tag, String msg, boolean flag) {
        // The flag only selects this overload. The message is always written and the threshold is
        // ignored.
        Log.d(tag, msg);
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     */
    public static void i(String tag, String msg) {
        if (LOG.INFO >= LOGLEVEL) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs the message regardless of the log level.
     *
     * @param tag  Tag for logging
     * @param msg  Message to be logged.
     * @param flag Unused
     */
    public static void i(String tag, String msg, boolean flag) {
        Log.i(tag, msg);
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     */
    public static void w(String tag, String msg) {
        if (LOG.WARN >= LOGLEVEL) {
            Log.w(tag, msg);
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     */
    public static void e(String tag, String msg) {
        if (LOG.ERROR >= LOGLEVEL) {
            // Concatenating with an empty string turns a null message into the text "null" before
            // it reaches Log.e.
            Log.e(tag, "" + msg);
        }
    }

    /**
     * Logs the message regardless of the log level.
     *
     * @param tag  Tag for logging
     * @param msg  Message to be logged.
     * @param flag Unused
     */
    public static void e(String tag, String msg, boolean flag) {
        Log.e(tag, msg);
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     * @param tr  Exception parameter
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (LOG.VERBOSE >= LOGLEVEL) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     * @param tr  Exception parameter
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (LOG.DEBUG >= LOGLEVEL) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     * @param tr  Exception parameter
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (LOG.INFO >= LOGLEVEL) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     * @param tr  Exception parameter
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (LOG.WARN >= LOGLEVEL) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag Tag for logging
     * @param msg Message to be logged.
     * @param tr  Exception parameter
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (LOG.ERROR >= LOGLEVEL) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Logs the stack trace at verbose priority if the log level allows it.
     *
     * @param tag       Tag for logging
     * @param throwable Exception parameter
     */
    public static void v(String tag, Throwable throwable) {
        if (LOG.VERBOSE >= LOGLEVEL) {
            // getStackTraceString expands the throwable into its full stack trace text, which is
            // then written as a single message.
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the stack trace at verbose priority if the log level allows it.
     *
     * @param tag       Tag for logging
     * @param throwable Exception parameter
     */
    public static void d(String tag, Throwable throwable) {
        if(LOG.DEBUG >= LOGLEVEL) {
            // The DEBUG threshold gates this call, but the trace is still written at verbose
            // priority, as the method comment states. The same applies to the i, w and e overloads
            // below.
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the stack trace at verbose priority if the log level allows it.
     *
     * @param tag       Tag for logging
     * @param throwable Exception parameter
     */
    public static void i(String tag, Throwable throwable) {
        if(LOG.INFO >= LOGLEVEL) {
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the stack trace at verbose priority if the log level allows it.
     *
     * @param tag       Tag for logging
     * @param throwable Exception parameter
     */
    public static void w(String tag, Throwable throwable) {
        if(LOG.WARN >= LOGLEVEL) {
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the stack trace at verbose priority if the log level allows it.
     *
     * @param tag       Tag for logging
     * @param throwable Exception parameter
     */
    public static void e(String tag, Throwable throwable) {
        if(LOG.ERROR >= LOGLEVEL) {
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag        Tag for logging
     * @param format     The format of the data in the string passed
     * @param parameters message to be logged
     */
    public static void v(String tag, String format, Object... parameters) {
        if (LOG.VERBOSE >= LOGLEVEL) {

            // String.format runs only after the level check passes, so a filtered call costs no
            // formatting. A format that does not match the parameters throws, but only when the
            // level is enabled.
            Log.v(tag, String.format(format, parameters));
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag        Tag for logging
     * @param format     The format of the data in the string passed
     * @param parameters message to be logged
     */
    public static void d(String tag, String format, Object... parameters) {
        if (LOG.DEBUG >= LOGLEVEL) {
            Log.d(tag, String.format(format, parameters));
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag        Tag for logging
     * @param format     The format of the data in the string passed
     * @param parameters message to be logged
     */
    public static void i(String tag, String format, Object... parameters) {
        if (LOG.INFO >= LOGLEVEL) {
            Log.i(tag, String.format(format, parameters));
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag        Tag for logging
     * @param format     The format of the data in the string passed
     * @param parameters message to be logged
     */
    public static void w(String tag, String format, Object... parameters) {
        if (LOG.WARN >= LOGLEVEL) {
            Log.w(tag, String.format(format, parameters));
        }
    }

    /**
     * Normal logging method which logs the message based on the log level.
     *
     * @param tag        Tag for logging
     * @param format     The format of the data in the string passed
     * @param parameters message to be logged
     */
    public static void e(String tag, String format, Object... parameters) {
        if (LOG.ERROR >= LOGLEVEL) {
            Log.e(tag, String.format(format, parameters));
        }
    }

    /**
     * Clears the logcat buffer
     */
    public static void clearLog() throws IOException {
        // This starts a separate logcat process and does not wait for it to finish, so the buffer
        // may not be empty yet when the method returns.
        Runtime.getRuntime().exec("logcat -c");
    }

    /**
     * Adds all files to a zip file
     * @param os  Zip output stream
     * @param dir Source directory
     * @throws IOException
     */
    private static void addDirectoryToArchive(ZipOutputStream os, File dir) throws
            IOException {
        // Create a buffer for reading the files
        String[] files = dir.list();
        // The 1024-byte buffer is reused for every file in the directory.
        byte[] buf = new byte[1024];
        // dir.list() returns null when dir is not a directory or cannot be read. In that case
        // nothing is added to the archive.
        if (files != null) {
            for (String file : files) {
                // Entries are named by file name only, so subdirectories are not descended into.
                FileInputStream in = null;
                try {

                    in = new FileInputStream(dir.getAbsolutePath() + "/" + file);
                    // Add ZIP entry to output stream.
                    os.putNextEntry(new ZipEntry(file));
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    try {
                        // The entry is closed even if reading fails, so that the next putNextEntry
                        // starts cleanly. A failure to close is logged and does not stop the loop.
                        os.closeEntry();
                    } catch (Exception e) {
                        CommonUtils.printStackTrace(e, LOG.class);
                    }
                    closeSilently(in, TAG);
                }
            }
        }
    }


    /**
     * Copies all files of a directory into the log directory
     * @param context
     * @param fromDir
     * @return false if the log directory could not be created or fromDir does not exist
     */
    public static boolean copyConfigFiles(Context context,String fromDir) throws IOException {

        // Resolving the log directory also creates it if needed, so this call has a side effect on
        // disk.
        String logFileDirPath = getLogFileDir(context);

        // creates folder for logging
        if (null == logFileDirPath) {
            Log.e(TAG, "Error! unable to create log directory");
            return false;
        }
        // if dir doesnt exist return.
        File dir = new File(fromDir);
        // A path that exists but is a file yields a null list below, so the method returns true
        // without copying anything.
        if (!dir.exists())
            return false;
        // copy all files one by one
        try {
            String[] files = dir.list();
            if (files != null) {
                for (String file : files) {
                    // Each file keeps its name in the log directory, and an existing file with the
                    // same name is overwritten.
                    copyFile(dir.getAbsolutePath() + "/" + file, logFileDirPath + "/" + file);
                }
            }

        } finally {
            // Passing null makes closeSilently return straight away.
            closeSilently(null, TAG);
        }
        return true;
    }

    /**
     * @param context
     * @return path of the log directory, or null if it could not be created
     */
    public static String getLogFileDir(Context context) {
        // The directory lives under the app's private files directory, so it needs no storage
        // permission.
        String dir = context.getFilesDir().getAbsolutePath();
        File f = new File(dir + "/" + LOG_FILE_DIR);
        if (!f.exists()) {
            // mkdirs also creates any missing parent directories. If it returns false, callers
            // receive null and must check for it.
            if (!f.mkdirs()) {
                Log.e(TAG, "Error! unable to create log directory");
                return null;
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Dumps the logcat into a file
     */
    public static void saveLog(Context context) throws IOException {
        Process process = null;
        BufferedReader in = null;
        OutputStream file = null;

        try {
            try {
                // "logcat -d" dumps the current buffer and then exits, so the read loop below ends
                // at end of stream.
                process = Runtime.getRuntime().exec("logcat -d");
            } catch (IOException e) {
                CommonUtils.printStackTrace(e, LOG.class);
                // If the logcat process cannot be started, the method returns without creating any
                // file.
                return;
            }

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            String logFileDir = getLogFileDir(context);
            // creates folder for logging
            if (null == logFileDir) {
                Log.e(TAG, "Error!! unable to create log directory");
                return;
            }
            // The dump always goes to the same file name, so each call replaces the previous dump.
            File f = new File(logFileDir + "/" + LOG_FILE_NAME);
            if (!f.exists()) {
                if (!f.createNewFile()) {
                    throw new FileNotFoundException(f.getAbsolutePath());
                }
            }
            // FileOutputStream truncates the file, which means old content never survives a new
            // dump.
            file = new FileOutputStream(f);

            try {
                // A read error partway through keeps the lines already written and is only logged.
                while ((line = in.readLine()) != null) {
                    // getBytes uses the platform default charset. Each line gets "\n" appended,
                    // because readLine strips line terminators.
                    file.write(line.getBytes());
                    file.write("\n".getBytes());
                }
            } catch (IOException ex) {
                CommonUtils.printStackTrace(ex, LOG.class);
            }
        } finally {
            // The streams are closed in the finally block even on the early returns. closeSilently
            // skips any stream that was never opened.
            closeSilently(in, null);
            closeSilently(file, null);
        }

    }

    // Copies a text file line by line
    private static boolean copyFile(String sourceFile, String destFile)
            throws IOException {
        BufferedReader bufferedReader = null;
        FileWriter fw = null;
        FileReader in = null;
        try {
            in = new FileReader(sourceFile);
            bufferedReader = new BufferedReader(in);
            String data;
            File destFileObj = new File(destFile);
            if (!destFileObj.exists()) {
                if (!destFileObj.createNewFile()) {
                    Log.e(TAG, "Error! could not create output file "
                            + destFile);
                    return false;
                }
            }
            fw = new FileWriter(destFileObj);
            // Copying is line-based, so original line endings are normalised to "\n" and the
            // output always ends with one. This method suits text files only.
            while ((data = bufferedReader.readLine()) != null) {
                fw.write(data);
                fw.write("\n");
            }
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps. The later close of
            // in is then a repeated close.
            closeSilently(bufferedReader, TAG);
            closeSilently(fw, TAG);
            closeSilently(in, TAG);

        }
        return true;
    }


    // Closes the given stream, logging any failure

    private static void closeSilently(Closeable obj, String tag) {
        // A null stream is a no-op, which lets finally blocks pass streams that were never opened.
        if (obj == null)
            return;
        try {
            obj.close();
        } catch (Exception ex) {
            // Close failures are logged at DEBUG level and never rethrown, so they cannot hide an
            // exception already in flight.
            LOG.d(tag, ex);
        }
    }

    //Reads content of a file and writes into os
    private static void writeFileContent(String fileName, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            int len;
            while ((len = in.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } finally {
            closeSilently(in, TAG);
        }
    }

    // writes a file to a server; returns false on a non-OK response or an I/O error
    private static boolean writeInServer(URL url, String filePath, File f, String IMEI, String MAC, String SERIALID) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            // The declared length must equal the number of bytes written, or the request fails.
            // The int cast limits this to files under 2 GB.
            urlConnection.setFixedLengthStreamingMode((int) f.length());
            // A null identifier is sent as an empty header value.
            urlConnection.setRequestProperty("IMEI", null != IMEI ? IMEI : "");
            urlConnection.setRequestProperty("MAC", null != MAC ? MAC : "");
            urlConnection.setRequestProperty("SN", null != SERIALID ? SERIALID : "");

            // Request properties and streaming mode must be set before connect, because setting
            // them afterwards throws.
            urlConnection.connect();
            // Writing content to the connection.
            os = urlConnection.getOutputStream();
            writeFileContent(filePath, os);
            // Reading the response code is what completes the request and waits for the server's
            // reply.
            int resCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != resCode) {
                return false;
            }
        } catch (IOException e) {
            CommonUtils.printStackTrace(e, LOG.class);
            return false;
        } finally {
            closeSilently(is, TAG);
            closeSilently(os, TAG);
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return true;
    }

    public static boolean uploadFile(String filePath, String urlString, String IMEI, String MAC_ADDRESS, String SERIALID) {
        URL url;
        try {
            // An unparseable URL returns false before any file access or network call takes place.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            CommonUtils.printStackTrace(e, LOG.class);
            return false;
        }
        File f = new File(filePath);
        // Returns false when the file does not exist. Otherwise the result comes from
        // writeInServer.
        if (!f.exists())
            return false;

        return writeInServer(url, filePath, f, IMEI, MAC_ADDRESS, SERIALID);
    }
}
