/*
 * Tests that DependencyWalker starts at a root key, follows bindings and injection points through
 * a module, and passes each key it cannot resolve to a visitor. The module binds Service to
 * ServiceImpl and binds only the "bound" constant. ServiceImpl then needs a @Named("first")
 * String, the Injector, a Runnable and a class with no injectable constructor, and Leaf points
 * back to Service. The test expects exactly those four keys, each once, and expects the walk to
 * finish despite the cycle.
 */
package net.sollano.guice.walker;

import static org.junit.Assert.assertEquals;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DependencyWalkerTest {

    interface Service {}

    static class NoUsableConstructor {
        NoUsableConstructor(String value) {}
    }

    static class ServiceImpl implements Service {
        /**
         * This key is the same as the constructor's first parameter, so the test can check that a
         * key met twice is reported once.
         */
        @Inject @Named("first") String first;
        @Inject Injector injector;

        @Inject
        ServiceImpl(@Named("first") String again, Runnable runnable, NoUsableConstructor other, Leaf leaf) {}
    }

    static class Leaf {
        @Inject @Named("bound") String bound;
        // Service needs Leaf too: a cycle that Guice allows through a proxy.
        @Inject Service service;
    }

    @Test
    public void reportsEachUnresolvedKeyOnceWithoutFailingOnCyclesOrTypesThatCannotBeBuilt() {
        final List<Key<?>> reported = new ArrayList<>();
        new DependencyWalker(Key.get(Service.class), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Service.class).to(ServiceImpl.class);
                bindConstant().annotatedWith(Names.named("bound")).to("x");
            }
        }).walk(new DependencyVisitor() {
            @Override
            public void visit(Key<?> key) {
                reported.add(key);
            }
        });

        // The size check, together with the set comparison below, shows there are no duplicates
        // even though @Named("first") is reached from both a field and the constructor.
        assertEquals(4, reported.size());
        assertEquals(new HashSet<>(Arrays.<Key<?>>asList(
                Key.get(String.class, Names.named("first")),
                Key.get(Injector.class),
                Key.get(Runnable.class),
                Key.get(NoUsableConstructor.class))), new HashSet<>(reported));
    }
}
