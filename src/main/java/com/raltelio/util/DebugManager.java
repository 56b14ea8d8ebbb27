/*
 * Optional debug logging. When the public bDebug switch is on, println echoes tag and message to
 * standard output and appends the same line to a per-day text file, and catchLogError copies this
 * app's recent AndroidRuntime crash output into that file. Both paths go through writeDebug, which
 * is synchronized so concurrent callers neither interleave appends nor use the shared static
 * SimpleDateFormat instances at once. All I/O and process failures are swallowed, so logging never
 * throws to the caller.
 */
package com.raltelio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 调试日志输出，写入按日期命名的日志文件
 */
public class DebugManager {

    /** 是否开启调试输出 */
    public static boolean bDebug = false;

    /** 日志文件名的日期格式 */
    private static final SimpleDateFormat mSdf = new SimpleDateFormat("yyyyMMdd");

    /** 日志行的时间格式 */
    private static final SimpleDateFormat mSdfLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    /** The log file path. */
    private static final String LOG_FILE_PATH = "log/";

    /**
     * Println.
     * 
     * @param tag the tag
     * @param word the word
     */
    public static void println(final String tag, final String word) {

        if (bDebug) {
            StringBuilder sb = new StringBuilder();
            sb.append(tag).append(" ").append(word);
            System.out.println(sb.toString());
            // showTime is false, so file lines carry no timestamp and match the "tag word" text
            // printed to stdout.
            writeDebug(sb.toString(), false);
        }
    }

    /**
     * Write debug.
     * 
     * @param word the word
     * @param showTime the show time
     */
    private static synchronized void writeDebug(final String word, final boolean showTime) {

        long t1 = System.currentTimeMillis();
        OutputStream os = null;
        try {
            // The relative path resolves against the process working directory; a failed mkdirs
            // surfaces as an exception from FileOutputStream, which the catch swallows.
            File dir = new File(LOG_FILE_PATH);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            StringBuilder sbPath = new StringBuilder();
            // The name is the current day as yyyyMMdd plus .txt, so all writes on one day append
            // to the same file.
            sbPath.append(dir.getAbsolutePath()).append(File.separator)
                .append(mSdf.format(t1)).append(".txt");

            File file = new File(sbPath.toString());
            os = new FileOutputStream(file, true);

            StringBuilder sb = new StringBuilder();
            if (showTime) {
                sb.append(mSdfLog.format(t1)).append(" ");
            }
            sb.append(word).append("\n");

            // Text is encoded as GBK, so readers of the log file must decode with that charset.
            os.write(sb.toString().getBytes("GBK"));
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 读取logcat中本应用的崩溃日志并写入调试文件，然后清空logcat
     *
     * @param context
     */
    public static void catchLogError(Context context) {
        if (bDebug) {
            String error_msg = "";
            try {

                String package_name = context.getPackageName();
                boolean isOurs = false;
                boolean isError = false;

                String log = "";
                // 导出AndroidRuntime的错误日志
                ArrayList<String> progs = new ArrayList<String>();
                progs.add("logcat");
                progs.add("-d");
                progs.add("-v");
                progs.add("time");
                progs.add("-s");
                progs.add("AndroidRuntime:E");
                // -d dumps the current buffer and exits, so readLine reaches end of stream; -v
                // time adds timestamps and -s AndroidRuntime:E keeps only error-level lines with
                // that tag.
                Process process = Runtime.getRuntime().exec(progs.toArray(new String[progs.size()]));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 1024);

                String line = bufferedReader.readLine();
                while (line != null) {
                    // Lines with this text are left out of the saved log but still count towards
                    // the two flags below.
                    if (line.indexOf("thread attach failed") < 0) {
                        log += line + '\n';
                    }
                    // 日志中包含异常关键字
                    if (!isError && line.toLowerCase().indexOf("exception") >= 0) {
                        isError = true;
                    }
                    // 日志中包含当前应用程序包名
                    if (!isOurs && line.indexOf(package_name) >= 0) {
                        isOurs = true;
                    }
                    line = bufferedReader.readLine();
                }

                // The flags may come from different lines: any line mentioning exception plus any
                // line holding the package name keeps the whole dump. The buffer is then cleared
                // with logcat -c whether or not it was kept.
                if (log.length() > 0 && isError && isOurs) {
                    error_msg = log;
                }
                // logcat 命令行 可以用 -c清理日志
                Runtime.getRuntime().exec("logcat -c");

            } catch (Exception e) {
            }
            // Reached even when nothing matched or an exception was thrown (a null context
            // included), so an empty error_msg still appends a bare newline.
            writeDebug(error_msg, false);
        }
    }

}
