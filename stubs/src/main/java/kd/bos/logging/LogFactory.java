/* Stand-in for the host platform (not part of the product): loggers over java.util.logging, "{}" placeholders filled in order. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable.getMessage()), throwable);
            }

            private void log(Level level, String message, Object[] args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                int used = 0;
                int at;
                while ((at = String.valueOf(message).indexOf("{}", from)) >= 0 && used < args.length) {
                    text.append(message, from, at).append(args[used++]);
                    from = at + 2;
                }
                text.append(String.valueOf(message).substring(Math.min(from, String.valueOf(message).length())));
                Throwable thrown = args.length > used && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
