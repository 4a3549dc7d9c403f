/*
 * Task request carrying the Configuration passed at construction; getConfiguration returns that
 * same object, and no setter replaces it.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;

import command.core.TaskRequest;

/**
 * 系统配置变化任务
 *
 * @see #getConfiguration()
 */
public class ConfigChangeTask extends TaskRequest {

    Configuration configuration;

    public ConfigChangeTask(Context context, Configuration newConfig) {
        super(context);
        this.configuration = newConfig;
    }

    /**
     * 当前最新的系统配置
     */
    public Configuration getConfiguration() {
        return configuration;
    }

}
