/*
 * Appends each line from the shared LogcatProcessor to a file chosen by the subclass. start
 * registers the listener and stop unregisters it and closes the stream. For each line the listener
 * reopens the file in append mode, writing a CRLF first, when no stream is open, the file is gone,
 * or getLogFile returns another File. Any failure closes the stream, so the next line tries to
 * open it again.
 */
package com.quaviro.utils.logcat;

import com.quaviro.utils.LogPrint;
import com.quaviro.utils.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class LogcatFileSaverAbstract {

    protected File logFile;
    protected FileOutputStream logFileOut;

    public void start() {
        LogcatProcessor.getInstance().addOnNewLineListener(onNewLineListener);
    }

    public void stop() {
        LogcatProcessor.getInstance().removeOnNewLineListener(onNewLineListener);
        closeLogFileOut();
    }

    private void closeLogFileOut() {
        if (null != logFileOut) {
            try {
                logFileOut.close();
            } catch (IOException e) {
            }
            logFileOut = null;
        }
    }

    private Method.Action1<String> onNewLineListener = line -> {
        try {
            // The File is compared by reference, so getLogFile must return the same object each
            // time to avoid a reopen per line.
            if (null == logFile || null == logFileOut || logFile != getLogFile() || !logFile.exists()) {
                closeLogFileOut();
                logFile = getLogFile();

                LogPrint.debug("LogcatFileSaver", "logFile:" + logFile.getAbsolutePath());

                if (!logFile.exists()) {
                    if (!logFile.createNewFile()) {
                        throw new Exception("logFile create fail!");
                    }
                }
                logFileOut = new FileOutputStream(logFile, true);

                logFileOut.write("\r\n".getBytes());
            }

            writeLine(line);
        } catch (Exception e) {
            closeLogFileOut();
        }
    };

    /**
     * Subclasses can override this to change the line format; getBytes() uses the platform default
     * charset.
     */
    protected void writeLine(String line) throws IOException {
        logFileOut.write((line + "\r\n").getBytes());
    }

    public abstract File getLogFile();
}
