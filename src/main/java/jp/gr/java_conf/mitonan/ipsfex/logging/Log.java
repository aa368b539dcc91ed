package jp.gr.java_conf.mitonan.ipsfex.logging;

import jp.gr.java_conf.mitonan.ipsfex.IPSFExPlugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Logging.
 */
public class Log {

    /** log factory. */
    private static Log LOG = new Log();

    /** Instance of IPSFExPlugin log. */
    private ILog log = null;

    /**
     * getLog.
     *
     * @return Log delegator.
     */
    public static Log getLog() {
        // Every caller shares this one instance, created when the class is first loaded.
        return LOG;
    }

    /**
     * @param msg  - message.
     * @param exception - Throwable exception.
     */
    public void error(String msg, Throwable exception) {
        log(IStatus.ERROR, msg, exception);
    }

    /**
     * @param msg  - message.
     */
    public void error(String msg) {
        log(IStatus.ERROR, msg);
    }

    /**
     * @param msg  - message.
     * @param exception - Throwable exception.
     */
    public void warn(String msg, Throwable exception) {
        log(IStatus.WARNING, msg, exception);
    }

    /**
     * @param msg  - message.
     */
    public void warn(String msg) {
        log(IStatus.WARNING, msg);
    }

    /**
     * @param msg  - message.
     */
    public void info(String msg) {
        log(IStatus.INFO, msg);
    }

    /**
     * @param msg  - message.
     */
    public void debug(String msg) {
        // Debug messages are logged with severity OK, so they appear with no warning or error
        // level.
        log(IStatus.OK, msg);
    }

    /**
     * Write plugins log.
     * @param statusCode - status code.
     * @param msg - message.
     */
    private void log(int statusCode, String msg) {
        log.log(new Status(statusCode, IPSFExPlugin.PLUGIN_ID, msg));
    }

    /**
     * Write plugins log with Throwable.
     * @param statusCode - status code.
     * @param msg - message.
     * @param e - Throwable.
     */
    private void log(int statusCode, String msg, Throwable e) {
        // Code 0 is passed as the plugin-specific status code for every entry.
        log.log(new Status(statusCode, IPSFExPlugin.PLUGIN_ID, 0, msg, e));
    }

    /**
     * Private constructor.
     */
    private Log() {
        // Reads the plugin log when the class loads, so IPSFExPlugin.getDefault() must already
        // return the running plugin by then.
        log = IPSFExPlugin.getDefault().getLog();
    }

}
