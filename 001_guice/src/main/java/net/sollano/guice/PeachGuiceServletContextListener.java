/*
 * Extends Guice's servlet listener so that, after the injector is created, servlet context events
 * also reach ServletContextListener instances handed to the functions passed to
 * PeachGuiceUtils.doForBindings. The context is stored before the superclass creates the injector.
 * The injector is kept in a field so the same one serves both startup and shutdown.
 */
package net.sollano.guice;

import com.google.common.base.Function;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;

import javax.annotation.Nullable;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public abstract class PeachGuiceServletContextListener extends GuiceServletContextListener {

    private ServletContext servletContext;
	private Injector injector;

    @Override
    public void contextInitialized(final ServletContextEvent servletContextEvent) {
        // set the servlet context here so it is available in getInjector
        servletContext = servletContextEvent.getServletContext();
        super.contextInitialized(servletContextEvent);
		// GuiceServletContextListener publishes the injector as a context attribute keyed by
		// Injector's class name during super.contextInitialized, so this read must follow that
		// call.
		injector = (Injector) servletContext.getAttribute(Injector.class.getName());
        PeachGuiceUtils.doForBindings(injector, ServletContextListener.class, new Function<ServletContextListener, Void>() {
            @Override
            public Void apply(@Nullable ServletContextListener input) {
                if (input != null) {
                    input.contextInitialized(servletContextEvent);
                }
                return null;
            }
        });
    }

    @Override
    public void contextDestroyed(final ServletContextEvent servletContextEvent) {
        // Relies on the injector field set in contextInitialized. The superclass teardown runs
        // before the forwarded listeners see the event.
        super.contextDestroyed(servletContextEvent);
        PeachGuiceUtils.doForBindings(injector, ServletContextListener.class, new Function<ServletContextListener, Void>() {
            @Override
            public Void apply(@Nullable ServletContextListener input) {
                if (input != null) {
                    input.contextDestroyed(servletContextEvent);
                }
                return null;
            }
        });
    }

    protected ServletContext getServletContext() {
        return servletContext;
    }
}
