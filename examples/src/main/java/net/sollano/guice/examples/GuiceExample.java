/*
 * Builds one module in which a property chooses the unannotated Greeter implementation, and a
 * PropertyProvider serves the @Named("default") Greeter. main prints a greeting from each. It then
 * passes the same module and Welcome's key to a DependencyWalker and prints every key the visitor
 * receives. The choice is the first argument, either a class name or a binding name such as
 * "casual". With no argument it is Polite's class name.
 */
package net.sollano.guice.examples;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import net.sollano.guice.ImplementationProperty;
import net.sollano.guice.ImplementationProvider;
import net.sollano.guice.PropertyProvider;
import net.sollano.guice.walker.DependencyVisitor;
import net.sollano.guice.walker.DependencyWalker;

/**
 * Picks a Greeter from a property at run time (a class name, or the name of a binding, given as the
 * first argument) and lists what the module leaves unbound for Welcome.
 */
public class GuiceExample {

    @ImplementationProperty("greeter")
    public interface Greeter {
        String greet(String name);
    }

    public static class Polite implements Greeter {
        @Override
        public String greet(String name) {
            return "Good day, " + name + ".";
        }
    }

    public static class Casual implements Greeter {
        @Override
        public String greet(String name) {
            return "Hi " + name + "!";
        }
    }

    public static class Welcome {
        @Inject @Named("default") Greeter greeter;
        @Inject @Named("audience") String audience;
    }

    public static void main(String[] args) {
        final String choice = args.length > 0 ? args[0] : Polite.class.getName();
        Module module = new AbstractModule() {
            @Override
            protected void configure() {
                // Binds the constant @Named("greeter") String to the choice, the same property
                // name that the Greeter interface carries in @ImplementationProperty.
                Names.bindProperties(binder(), ImmutableMap.of("greeter", choice));
                // The "casual" name gives a binding that can be chosen by name. It is also the
                // name handed to the PropertyProvider below.
                bind(Greeter.class).annotatedWith(Names.named("casual")).to(Casual.class);
                ImplementationProvider.bind(binder(), Greeter.class);
                // getProvider(Injector.class) returns a provider that can only be used once the
                // injector exists, so the PropertyProvider can reach the finished injector at
                // request time.
                bind(Greeter.class).annotatedWith(Names.named("default"))
                        .toProvider(new PropertyProvider<>(Greeter.class, "casual", getProvider(Injector.class)));
            }
        };
        Injector injector = Guice.createInjector(module);
        System.out.println("Chosen by property greeter=" + choice + ": " + injector.getInstance(Greeter.class).greet("Ada"));
        System.out.println("Served by PropertyProvider: " + injector.getInstance(Key.get(Greeter.class, Names.named("default"))).greet("Ada"));
        new DependencyWalker(Key.get(Welcome.class), module).walk(new DependencyVisitor() {
            @Override
            public void visit(Key<?> key) {
                System.out.println("Unbound for Welcome: " + key);
            }
        });
    }
}
