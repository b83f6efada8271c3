package net.sollano.guice.resteasy;

import com.google.inject.Inject;
import com.google.inject.Injector;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.plugins.guice.ModuleProcessor;

/**
 * Registers the JAX-RS resources and providers bound in the injector with a RESTEasy dispatcher.
 */
class SimpleGuiceResteasyBootstrap {
    private final Injector injector;

    @Inject
    SimpleGuiceResteasyBootstrap(Injector injector) {
        this.injector = injector;
    }

    void register(Dispatcher dispatcher) {
        new ModuleProcessor(dispatcher.getRegistry(), dispatcher.getProviderFactory()).processInjector(injector);
    }
}
