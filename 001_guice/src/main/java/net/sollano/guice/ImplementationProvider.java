/*
 * Binds a type to a provider that picks its implementation when an instance is requested, not when
 * modules are configured. The static bind methods register the provider. On each get(), it reads
 * the String bound under @Named with the property name and loads that value as a class through the
 * provided type's class loader. If no such class exists, it falls back to a @Named binding of the
 * provided type. Guice member-injects the injector into the bound provider instance, so get()
 * needs a created injector.
 */
package net.sollano.guice;

import com.google.inject.Binder;
import com.google.inject.ConfigurationException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

public class ImplementationProvider<T> implements Provider<T> {

    @Inject Injector injector;

    private Class<T> providedType;
    private Named propertyName;

    ImplementationProvider(Class<T> providedType, String propertyName) {
        this.providedType = providedType;
        this.propertyName = Names.named(propertyName);
    }

    ImplementationProvider(Class<T> providedType) {
        this.providedType = providedType;
        // Without an explicit property name the type must carry @ImplementationProperty. A missing
        // annotation therefore fails at bind time, inside module configuration, rather than on
        // first use.
        if (providedType.isAnnotationPresent(ImplementationProperty.class)) {
            propertyName = Names.named(providedType.getAnnotation(ImplementationProperty.class).value());
        } else {
            throw new RuntimeException(String.format("There is no implementation property defined for %s.  The implementation property must be defined either in the provider's constructor or with @%s.", providedType.getName(), ImplementationProperty.class.getSimpleName()));
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public T get() {
        String propertyValue;
        // A missing String binding and a failing one are both turned into the same message naming
        // the property.
        try {
            propertyValue = injector.getInstance(Key.get(String.class, propertyName));
        } catch (ConfigurationException cex) {
            throw new RuntimeException(String.format("The implementation of %s must be defined by property %s.", providedType.getName(), propertyName.value()));
        } catch (ProvisionException pex) {
            throw new RuntimeException(String.format("The implementation of %s must be defined by property %s.", providedType.getName(), propertyName.value()));
        }
        try {
            return injector.getInstance(loadImplementationType(propertyValue));
        } catch(ClassNotFoundException cnfex) {
            // not a class name: treat the value as the name of a named binding
            return injector.getInstance(Key.get(providedType, Names.named(propertyValue)));
        }
	}

	private Class<? extends T> loadImplementationType(String implementationNameString) throws ClassNotFoundException {
			return (Class<? extends T>) providedType.getClassLoader().loadClass(implementationNameString);
	}

    public static <T> void bind(Binder binder, Class<T> type) {
        binder.bind(type).toProvider(new ImplementationProvider<T>(type));

    }

    public static <T> void bind(Binder binder, Class<T> type, String propertyName) {
        binder.bind(type).toProvider(new ImplementationProvider<T>(type, propertyName));
    }
}
