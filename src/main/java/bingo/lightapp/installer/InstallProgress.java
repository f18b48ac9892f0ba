/*
 * Holds one package-install event: its step, the package model and a percent; WidgetsManager sends
 * onDownload with the installer's percent and onComplete with 100.
 */
package bingo.lightapp.installer;

/**
 * 一个包的安装进度
 */
public class InstallProgress<T> {
    public enum Step {
        onDownload,
        onComplete
    }

    protected Step step;
    protected T model;
    protected int percent;

    public InstallProgress(Step step, T model, int percent) {
        this.step = step;
        this.model = model;
        this.percent = percent;
    }

    public Step getStep() {
        return step;
    }

    public T getModel() {
        return model;
    }

    public int getPercent() {
        return percent;
    }
}
