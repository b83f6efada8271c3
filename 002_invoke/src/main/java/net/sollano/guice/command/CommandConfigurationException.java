package net.sollano.guice.command;

/**
 * The application's modules declare commands that cannot work together.
 */
public class CommandConfigurationException extends RuntimeException {
    public CommandConfigurationException(String format, Object... args) {
        super(String.format(format, args));
    }
}
