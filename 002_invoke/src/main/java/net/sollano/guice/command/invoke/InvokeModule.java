/*
 * Guice wiring for command invocation. It registers a single CommandScope for @CommandScoped,
 * binds the registry and implementation classes, and uses GnuParser for option parsing. For every
 * option key in the registry, it binds the annotated type to an OptionProvider that reads the
 * value through the command-scoped CommandParser. The stream providers hand out the fields of the
 * current GuiceAppContext, so they only work inside a begun command.
 */
package net.sollano.guice.command.invoke;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;

import java.io.InputStream;
import java.io.PrintStream;

import net.sollano.guice.command.ArgIterator;
import net.sollano.guice.command.CommandScoped;
import net.sollano.guice.command.Err;
import net.sollano.guice.command.In;
import net.sollano.guice.command.OptionInfo;
import net.sollano.guice.command.Options;
import net.sollano.guice.command.Out;

import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;

class InvokeModule extends AbstractModule {

    private CommandRegistry commandRegistry;

    public InvokeModule(CommandRegistry commandRegistry) {
        this.commandRegistry = commandRegistry;
    }

    @Override
    protected void configure() {
        // The same instance is bound and registered as the scope, so code that injects
        // CommandScope and calls beginCommand drives the scope Guice actually uses.
        final CommandScope commandScope = new CommandScope();
        bind(CommandScope.class).toInstance(commandScope);
        bindScope(CommandScoped.class, commandScope);

        bind(CommandRegistry.class).toInstance(commandRegistry);

        bind(CommandInvoker.class).to(CommandInvokerImpl.class);
        bind(ArgIterator.class).to(ArgIteratorImpl.class);
        bind(CommandLineParser.class).to(GnuParser.class);

        for (OptionKey optionKey : commandRegistry.getAllOptions()) {
            Options.bindAsOption(bind(optionKey.type), optionKey.name)
                    .toProvider(new OptionProvider<>(optionKey, getProvider(CommandParser.class)));
        }
    }

    @Provides
    @CommandScoped
    public GuiceAppContext provideGuiceAppContext() {
        // The real instance is seeded into the scope by CommandScope.beginCommand.
        throw new IllegalStateException("This method should never be called.  There is something wrong with the library.");
    }

    @Provides
    @In
    @CommandScoped
    public InputStream provideInStream(GuiceAppContext guiceAppContext) {
        return guiceAppContext.in;
    }

    @Provides
    @Out
    @CommandScoped
    public PrintStream provideOutStream(GuiceAppContext guiceAppContext) {
        return guiceAppContext.out;
    }

    @Provides
    @Err
    @CommandScoped
    public PrintStream provideErrStream(GuiceAppContext guiceAppContext) {
        return guiceAppContext.err;
    }

    /**
     * Unscoped: each injection gets a new wrapper that queries the injector at lookup time.
     */
    @Provides
    public OptionInfoRegistry provideOptionInfoRegistry(final Injector injector) {
        return new OptionInfoRegistry() {
            @Override
            public OptionInfo lookup(OptionKey optionKey) {
                return Options.lookupInfo(injector, optionKey.name);
            }
        };
    }
}
