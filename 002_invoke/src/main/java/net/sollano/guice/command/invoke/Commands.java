package net.sollano.guice.command.invoke;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.ProvisionException;
import com.google.inject.spi.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sollano.guice.command.MalformedCommandException;

/**
 * The start of a program's commands: {@code Commands.run(new CommandInvocation(System.in, System.out,
 * System.err, args), modules)}.
 */
public class Commands {

    /**
     * Runs the command that the invocation's arguments select from those bound in the modules.
     * A command-line mistake ends in MalformedCommandException.
     */
    public static void run(CommandInvocation invocation, Module... modules) {
        final List<Module> allModules = new ArrayList<>(Arrays.asList(modules));
        allModules.add(new InvokeModule(new CommandRegistryBuilder().buildCommandRegistry(Arrays.asList(modules))));
        final Injector injector = Guice.createInjector(allModules);
        try {
            injector.getInstance(CommandScope.class).performInScope(new GuiceAppContext(invocation), new Runnable() {
                @Override
                public void run() {
                    injector.getInstance(CommandInvoker.class).invoke();
                }
            });
        } catch (ProvisionException e) {
            for (Message message : e.getErrorMessages()) {
                if (message.getCause() instanceof MalformedCommandException) {
                    throw (MalformedCommandException) message.getCause();
                }
            }
            throw e;
        }
    }
}
