// Stand-in for the Cosmic platform's log (kd.bos), handing on to slf4j.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String format, Object arg) {
        logger.info(format, arg);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String format, Object arg) {
        logger.error(format, arg);
    }

    public void error(String message, Throwable error) {
        logger.error(message, error);
    }
}
