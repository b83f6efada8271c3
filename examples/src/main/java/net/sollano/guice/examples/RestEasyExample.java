package net.sollano.guice.examples;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import net.sollano.guice.PeachGuiceServletContextListener;
import net.sollano.guice.resteasy.RestEasyModule;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves GET /api/greet/NAME?times=N on 127.0.0.1 at the port given as the first argument, until
 * the process is stopped.
 */
public class RestEasyExample {

    public static class Greeter {
        String greet(String name) {
            return "Hello, " + name + "!";
        }
    }

    @Path("/greet")
    public static class GreetResource {
        @Inject Greeter greeter;

        @GET
        @Path("{name}")
        public String greet(@PathParam("name") String name, @QueryParam("times") int times) {
            StringBuilder answer = new StringBuilder();
            // Math.max makes the count at least one, so 0 or a negative value still gives one
            // line. For example, times=2 gives "Hello, Ada!\nHello, Ada!\n".
            for (int i = 0; i < Math.max(times, 1); i++) {
                answer.append(greeter.greet(name)).append('\n');
            }
            return answer.toString();
        }
    }

    public static class PrintingListener implements ServletContextListener {
        @Override
        public void contextInitialized(ServletContextEvent event) {
            System.out.println("Context started");
        }

        @Override
        public void contextDestroyed(ServletContextEvent event) {
            System.out.println("Context stopped");
        }
    }

    public static class Listener extends PeachGuiceServletContextListener {
        @Override
        protected Injector getInjector() {
            return Guice.createInjector(new RestEasyModule().handle("/api/*").withParameter("resteasy.servlet.mapping.prefix", "/api"),
                    new AbstractModule() {
                        @Override
                        protected void configure() {
                            bind(GreetResource.class);
                            // PrintingListener prints "Context started" and "Context stopped" from
                            // its two callbacks.
                            bind(ServletContextListener.class).to(PrintingListener.class);
                        }
                    });
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // A non-numeric argument makes parseInt throw before the server starts. Port 0 lets Jetty
        // choose a free port, which is why the message below reads getLocalPort.
        connector.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addEventListener(new Listener());
        context.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        // Registers a JVM shutdown hook so that stopping the process, for example with Ctrl-C,
        // also stops Jetty.
        server.setStopAtShutdown(true);
        server.start();
        System.out.println("Try: curl 'http://127.0.0.1:" + connector.getLocalPort() + "/api/greet/Ada?times=2'");
        // join keeps main blocked while the server runs, which keeps the process serving until it
        // is stopped.
        server.join();
    }
}
