package net.sollano.guice.command.invoke;

/**
 * Runs the command that the current scope's arguments select.
 */
interface CommandInvoker {
    void invoke();
}
