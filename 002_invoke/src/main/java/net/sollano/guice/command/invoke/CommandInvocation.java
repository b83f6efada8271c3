package net.sollano.guice.command.invoke;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * The streams and arguments of one run of the program's commands.
 */
public class CommandInvocation {
    final InputStream in;
    final PrintStream out;
    final PrintStream err;
    final String[] args;

    public CommandInvocation(InputStream in, PrintStream out, PrintStream err, String[] args) {
        this.in = in;
        this.out = out;
        this.err = err;
        this.args = args;
    }
}
