/*
 * Runs the command line through Commands.run with a CommandInvocation that wraps the process's
 * standard streams and arguments. The module binds Greetings, whose @Command methods implement
 * greet and echo. It also binds an OptionInfo keyed by "times" that describes greet's option. A
 * MalformedCommandException is reported as its message on standard error rather than as a stack
 * trace.
 */
package net.sollano.guice.examples;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;

import java.io.PrintStream;

import net.sollano.guice.command.Arg;
import net.sollano.guice.command.ArgIterator;
import net.sollano.guice.command.Command;
import net.sollano.guice.command.MalformedCommandException;
import net.sollano.guice.command.Option;
import net.sollano.guice.command.OptionInfo;
import net.sollano.guice.command.Options;
import net.sollano.guice.command.Out;
import net.sollano.guice.command.invoke.CommandInvocation;
import net.sollano.guice.command.invoke.Commands;

/**
 * Two commands: {@code greet NAME [--times N]} and {@code echo WORD...}.
 */
public class InvokeExample {

    public static class Greetings {
        @Inject @Out PrintStream out;

        @Command("greet")
        public void greet(@Arg String name, @Option("times") Integer times) {
            // Prints one line per count; "greet Ada --times 2" prints "Hello, Ada!" twice.
            for (int i = 0; i < times; i++) {
                out.println("Hello, " + name + "!");
            }
        }

        @Command("echo")
        public void echo(ArgIterator words) {
            StringBuilder line = new StringBuilder();
            while (words.hasNext()) {
                // A space follows each word except the last, so the words a, b and c print as "a b
                // c".
                line.append(words.next()).append(words.hasNext() ? " " : "");
            }
            out.println(line);
        }
    }

    public static void main(String[] args) {
        try {
            Commands.run(new CommandInvocation(System.in, System.out, System.err, args), new AbstractModule() {
                @Override
                protected void configure() {
                    bind(Greetings.class);
                    // The "times" key ties this OptionInfo to the @Option("times") parameter of
                    // greet.
                    Options.bindAsOption(bind(OptionInfo.class), "times")
                            .toInstance(new OptionInfo<>(Integer.class, 1, "t", "times", "how many greetings"));
                }
            });
        } catch (MalformedCommandException e) {
            System.err.println(e.getMessage());
        }
    }
}
