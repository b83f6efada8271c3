/*
 * A servlet created by the injector and then initialized by the container. Its init builds
 * RESTEasy's container dispatcher from the injected ConfigurationBootstrap instead of from servlet
 * init parameters, and only then registers the injector's resources and providers, which needs the
 * dispatcher that init has just made. getServletConfig is overridden because super.init is never
 * called, so the config GenericServlet would normally store has to be kept here.
 */
package net.sollano.guice.resteasy;

import com.google.inject.Inject;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.jboss.resteasy.plugins.server.servlet.ConfigurationBootstrap;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.plugins.server.servlet.ServletContainerDispatcher;

/**
 * The servlet that RestEasyModule serves. Its RESTEasy deployment is made from the bound
 * ConfigurationBootstrap, since guice-servlet gives the servlet no init parameters of its own.
 */
class GuiceRestEasyDispatcher extends HttpServletDispatcher {
    private final ConfigurationBootstrap configurationBootstrap;
    private final SimpleGuiceResteasyBootstrap bootstrap;
    private ServletConfig servletConfig;

    @Inject
    GuiceRestEasyDispatcher(ConfigurationBootstrap configurationBootstrap, SimpleGuiceResteasyBootstrap bootstrap) {
        this.configurationBootstrap = configurationBootstrap;
        this.bootstrap = bootstrap;
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        this.servletConfig = servletConfig;
        // Sets the inherited field that the superclass dispatches requests through.
        servletContainerDispatcher = new ServletContainerDispatcher();
        servletContainerDispatcher.init(servletConfig.getServletContext(), configurationBootstrap, this, this);
        // This must come after the init call above, because getDispatcher reads from the container
        // dispatcher it creates.
        bootstrap.register(getDispatcher());
    }

    @Override
    public ServletConfig getServletConfig() {
        return servletConfig;
    }
}
