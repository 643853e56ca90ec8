// Stand-in for the host platform: loggers that write to standard error; "{}" takes the next argument.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String message) {
                System.err.println("INFO  " + name + " " + message);
            }

            public void info(String format, Object... args) {
                String message = format;
                for (Object arg : args) {
                    message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                info(message);
            }

            public void error(String message) {
                System.err.println("ERROR " + name + " " + message);
            }

            public void error(String message, Throwable t) {
                error(message + " " + t);
            }

            // Always true here, whereas a platform logger answers by its configured level.
            public boolean isInfoEnabled() {
                return true;
            }
        };
    }
}
