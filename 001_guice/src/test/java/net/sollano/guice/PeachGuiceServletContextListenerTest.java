/*
 * Starts an embedded Jetty server with a PeachGuiceServletContextListener subclass and checks that
 * the ServletContextListeners bound in its injector receive the context's start and stop events.
 * One listener is bound under @Named and one through a Multibinder, so the test covers both
 * annotated bindings and set elements. The recording listeners append to a shared static list,
 * which the test reads after start and clears before stop.
 */
package net.sollano.guice;

import static org.junit.Assert.assertEquals;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class PeachGuiceServletContextListenerTest {

    /**
     * Static so that listener instances created inside the injector's module can write to the list
     * the test reads.
     */
    static final List<String> events = new ArrayList<>();

    static class RecordingListener implements ServletContextListener {
        private final String name;

        RecordingListener(String name) {
            this.name = name;
        }

        @Override
        public void contextInitialized(ServletContextEvent sce) {
            events.add(name + " started");
        }

        @Override
        public void contextDestroyed(ServletContextEvent sce) {
            events.add(name + " stopped");
        }
    }

    public static class ApplicationListener extends PeachGuiceServletContextListener {
        @Override
        protected Injector getInjector() {
            return Guice.createInjector(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ServletContextListener.class).annotatedWith(Names.named("named")).toInstance(new RecordingListener("named"));
                    Multibinder.newSetBinder(binder(), ServletContextListener.class).addBinding().toInstance(new RecordingListener("set"));
                }
            });
        }
    }

    @Test
    public void boundListenersFollowTheContext() throws Exception {
        // Port 0 lets the system pick a free port.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // The only listener added directly to the context. The recording listeners reach it only
        // through the application listener's injector.
        context.addEventListener(new ApplicationListener());
        server.setHandler(context);
        server.start();
        // The lists are compared sorted, so the test does not depend on the order in which the two
        // bindings are visited.
        assertEquals(Arrays.asList("named started", "set started"), sorted(events));
        // Cleared so that the stop assertion sees only the events raised by server.stop().
        events.clear();
        server.stop();
        assertEquals(Arrays.asList("named stopped", "set stopped"), sorted(events));
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy leaves the shared list in the order the events arrived.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
