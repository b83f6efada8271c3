/*
 * Provides the value bound under @Named(name) for a given type, looking it up through the injector
 * provider on every get() rather than caching it. It reports that key as its single dependency so
 * dependency analysis can see it.
 */
package net.sollano.guice;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.google.inject.spi.Dependency;
import com.google.inject.spi.HasDependencies;

import java.util.Collections;
import java.util.Set;

public class PropertyProvider<T> implements Provider<T>, HasDependencies {

    private final Provider<Injector> injectorProvider;
    private final Key<T> key;

    public PropertyProvider(Class<T> type, String name, Provider<Injector> injectorProvider) {
        this.injectorProvider = injectorProvider;
        key = Key.get(type, Names.named(name));
	}

    @Override
    public Set<Dependency<?>> getDependencies() {
        return Collections.singleton(Dependency.get(key));
    }

    @Override
    public T get() {
        return injectorProvider.get().getInstance(key);
    }
}
