/*
 * Tests PropertyProvider, which is given a type, a name and a provider of the injector, and serves
 * the binding of that type annotated @Named(name). One test resolves Setting through a real
 * injector. The other gives the same module to DependencyWalker and checks that the
 * @Named("chosen") key, which that module leaves unbound, is the only unresolved dependency
 * reported.
 */
package net.sollano.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sollano.guice.walker.DependencyVisitor;
import net.sollano.guice.walker.DependencyWalker;

import org.junit.Test;

public class PropertyProviderTest {

    public static class Setting {}

    public static class ChosenSetting extends Setting {}

    private final Module propertyModule = new AbstractModule() {
        @Override
        protected void configure() {
            // The injector is passed as a provider because it does not exist yet while modules are
            // being configured.
            bind(Setting.class).toProvider(new PropertyProvider<>(Setting.class, "chosen", getProvider(Injector.class)));
        }
    };

    @Test
    public void servesTheNamedBindingOnEachGet() {
        Injector injector = Guice.createInjector(propertyModule, new AbstractModule() {
            @Override
            protected void configure() {
                // The named binding lives in a separate module, so propertyModule alone leaves it
                // unbound, as the walker test needs.
                bind(Setting.class).annotatedWith(Names.named("chosen")).to(ChosenSetting.class);
            }
        });
        Setting setting = injector.getInstance(Setting.class);
        assertEquals(ChosenSetting.class, setting.getClass());
        // ChosenSetting is unscoped, so a second get returns a new instance, which shows the
        // provider keeps no instance of its own.
        assertNotSame(setting, injector.getInstance(Setting.class));
    }

    @Test
    public void walkerFollowsTheNamedKey() {
        final List<Key<?>> reported = new ArrayList<>();
        new DependencyWalker(Key.get(Setting.class), propertyModule).walk(new DependencyVisitor() {
            @Override
            public void visit(Key<?> key) {
                reported.add(key);
            }
        });
        // Setting itself is bound in the module, so only the named key it leads to is reported.
        assertEquals(Collections.<Key<?>>singletonList(Key.get(Setting.class, Names.named("chosen"))), reported);
    }
}
