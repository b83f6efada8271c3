package net.sollano.guice.command;

/**
 * The command line does not fit the registered commands and options.
 */
public class MalformedCommandException extends RuntimeException {
    public MalformedCommandException(String message) {
        super(message);
    }

    public MalformedCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
