/*
 * Runs whole command lines through Commands.run and checks the output, the error stream and the
 * exceptions thrown. GREET binds a class of named commands plus three OptionInfo bindings, and
 * DEFAULT binds a class with a @DefaultCommand. Each run builds a new injector with "typed\n" as
 * input and a fresh output buffer, while the err buffer is shared by all runs of one test
 * instance. The tests cover command selection, the default fallback, options placed anywhere on
 * the line, option defaults and errors, positional order and duplicate commands.
 */
package net.sollano.guice.command.invoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Module;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import net.sollano.guice.command.Arg;
import net.sollano.guice.command.ArgIterator;
import net.sollano.guice.command.Command;
import net.sollano.guice.command.CommandConfigurationException;
import net.sollano.guice.command.DefaultCommand;
import net.sollano.guice.command.Err;
import net.sollano.guice.command.In;
import net.sollano.guice.command.MalformedCommandException;
import net.sollano.guice.command.Option;
import net.sollano.guice.command.OptionInfo;
import net.sollano.guice.command.Options;
import net.sollano.guice.command.Out;

import org.junit.Test;

public class CommandsTest {

    public static class Greeting {
        /**
         * Resolved through the "times" OptionInfo, whose default of 1 makes greet print once
         * unless --times is given.
         */
        @Inject @Option("times") Integer times;
    }

    public static class GreetCommands {
        @Inject @Out PrintStream out;
        @Inject Greeting greeting;

        @Command("greet")
        public void greet(@Arg String first, @Arg String second, @Option("loud") boolean loud, ArgIterator rest) {
            for (int i = 0; i < greeting.times; i++) {
                out.println((loud ? "HELLO " : "hello ") + first + " " + second);
            }
            while (rest.hasNext()) {
                out.println("and " + rest.next());
            }
        }

        @Command("echo")
        public void echo(@In InputStream in, @Err PrintStream err) throws IOException {
            err.println(new BufferedReader(new InputStreamReader(in)).readLine());
        }
    }

    public static class DefaultCommands {
        /**
         * This is a boxed Boolean while greet uses a primitive boolean. Both resolve through the
         * same "loud" OptionInfo.
         */
        @Inject @Option("loud") Boolean loud;

        @DefaultCommand
        public void usage(@Out PrintStream out, @Option("start") Integer start) {
            out.println("usage " + start + " " + loud);
        }
    }

    static final Module GREET = new AbstractModule() {
        @Override
        protected void configure() {
            bind(GreetCommands.class);
            // The OptionInfo arguments are type, default, short form, long form and description,
            // so "t" is used as -t and "times" as --times.
            Options.bindAsOption(bind(OptionInfo.class), "times").toInstance(new OptionInfo<>(Integer.class, 1, "t", "times", "repeats"));
            Options.bindAsOption(bind(OptionInfo.class), "loud").toInstance(new OptionInfo<>(Boolean.class, false, "l", "loud", "shouts"));
            Options.bindAsOption(bind(OptionInfo.class), "start").toInstance(new OptionInfo<>(Integer.class, null, "s", "start", "first"));
        }
    };

    static final Module DEFAULT = new AbstractModule() {
        @Override
        protected void configure() {
            bind(DefaultCommands.class);
        }
    };

    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private String run(Module[] modules, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed input gives echo one line to read. Autoflush makes everything printed visible
        // to toString at once.
        Commands.run(new CommandInvocation(new ByteArrayInputStream("typed\n".getBytes()), new PrintStream(out, true),
                new PrintStream(err, true), args), modules);
        // Line separators are normalized so the expected strings can use "\n" on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    private String run(String... args) {
        return run(new Module[] {GREET, DEFAULT}, args);
    }

    private void assertMalformed(String message, Module[] modules, String... args) {
        try {
            run(modules, args);
            fail();
        } catch (MalformedCommandException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void namedCommandOrDefaultRunsWithTheInvocationsStreams() {
        assertEquals("hello Ada Bob\n", run("greet", "Ada", "Bob"));
        // With no command name, only an option, the default command runs with start 5 and loud at
        // its default of false.
        assertEquals("usage 5 false\n", run("--start", "5"));
        // "hello" names no command, so the default runs. It takes no positional arguments, so
        // "Ada" is not used.
        assertEquals("usage null false\n", run("hello", "Ada"));
        // echo writes to err, not out, so out is empty and err holds the line read from the input.
        assertEquals("", run("echo"));
        assertEquals("typed" + System.lineSeparator(), err.toString());
    }

    @Test
    public void missingOrUnknownCommandWithoutDefault() {
        // GREET alone has no default command, so an empty line and an unknown name are both
        // malformed.
        assertMalformed("A command must be provided.", new Module[] {GREET});
        assertMalformed("The command hello was not recognized and no default command is supported.", new Module[] {GREET}, "hello");
    }

    @Test
    public void duplicateCommandsOrDefaultsAreRefused() {
        for (final Class<?> type : new Class<?>[] {GreetCommands.class, DefaultCommands.class}) {
            try {
                // Binding GreetCommands or DefaultCommands again under @Out adds a second key for
                // the same class, so its commands, or its default, appear twice and Commands.run
                // refuses them.
                run(new Module[] {GREET, DEFAULT, new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(Key.get(type, Out.class));
                    }
                }});
                fail();
            } catch (CommandConfigurationException e) {
                // expected
            }
        }
    }

    @Test
    public void optionsTakeTheirValueOrDefault() {
        // --times 2 and --loud are taken out wherever they appear, leaving Ada and Bob as the
        // positional arguments. The boolean option takes no value.
        assertEquals("HELLO Ada Bob\nHELLO Ada Bob\n", run("greet", "--times", "2", "Ada", "--loud", "Bob"));
        // A trailing --times with no value leaves times at its default of 1.
        assertEquals("hello Ada Bob\n", run("greet", "Ada", "Bob", "--times"));
        // -l is the short form of loud.
        assertEquals("usage null true\n", run("-l"));
    }

    @Test
    public void optionMistakesAreMalformed() {
        Module[] modules = {GREET, DEFAULT};
        // --start is bound, but greet, GreetCommands and Greeting never use it, and it is rejected
        // in the same way as the unknown --nope.
        assertMalformed("Could not parse options.", modules, "greet", "--start", "1", "Ada", "Bob");
        assertMalformed("Could not parse options.", modules, "greet", "--nope", "Ada", "Bob");
        // A value that cannot be converted to Integer gives a different message from an unknown
        // option.
        assertMalformed("Could not parse command line.", modules, "greet", "--times", "x", "Ada", "Bob");
    }

    @Test
    public void argumentsInOrderThenTheRest() {
        // After the two @Arg parameters take Ada and Bob, the ArgIterator yields the remaining
        // arguments in order.
        assertEquals("hello Ada Bob\nand Cy\nand Di\n", run("greet", "Ada", "Bob", "Cy", "Di"));
        assertMalformed("Argument 2 of greet is missing.", new Module[] {GREET}, "greet", "Ada");
    }
}
