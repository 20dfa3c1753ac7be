/* Stand-in for the host platform (not part of the product): the logger interface. */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable throwable);
}
