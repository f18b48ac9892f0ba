/*
 * Mutable progress value; the setters return this so a value can be built in one chain, as new
 * InstallProgress().setMessage(m).setPercent(p).
 */
package com.quaviro.install;

/**
 * 安装进度：百分比与描述文字。
 */
public class InstallProgress {
    /**
     * 0 to 100 when produced by the downloader.
     */
    protected int percent;
    protected String message;

    public int getPercent() {
        return percent;
    }

    public InstallProgress setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public InstallProgress setMessage(String message) {
        this.message = message;
        return this;
    }
}
