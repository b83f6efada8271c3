package net.sollano.guice.resteasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.GuiceServletContextListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class RestEasyModuleTest {

    public static class Greeter {
        String greet(String name, String punctuation) {
            // An empty name is the one input that fails; BadRequestMapper turns the exception into
            // the 400 reply the test expects.
            if (name.isEmpty()) {
                throw new IllegalArgumentException("no name");
            }
            return "Hello " + name + punctuation;
        }
    }

    @Path("/hello")
    public static class HelloResource {
        @Inject Greeter greeter;

        @GET
        @Path("{name}")
        public String hello(@PathParam("name") String name, @QueryParam("end") String end) {
            // The path segment "nobody" becomes an empty name so that the test can reach the
            // failure path. A missing end defaults to "." (/api/hello/Ada gives "Hello Ada."),
            // while end=! gives "Hello Ada!".
            return greeter.greet(name.equals("nobody") ? "" : name, end == null ? "." : end);
        }
    }

    @Provider
    public static class BadRequestMapper implements ExceptionMapper<IllegalArgumentException> {
        @Override
        public Response toResponse(IllegalArgumentException e) {
            // The body is "bad: " plus the message, so "no name" reaches the client as "bad: no
            // name".
            return Response.status(Response.Status.BAD_REQUEST).entity("bad: " + e.getMessage()).build();
        }
    }

    public static class Listener extends GuiceServletContextListener {
        @Override
        protected Injector getInjector() {
            // The test expects /api/hello/Ada to reach HelloResource's /hello path, so the prefix
            // given here must stay equal to the /api part of the handled pattern.
            return Guice.createInjector(new RestEasyModule().handle("/api/*").withParameter("resteasy.servlet.mapping.prefix", "/api"),
                    new AbstractModule() {
                        @Override
                        protected void configure() {
                            bind(HelloResource.class);
                            bind(BadRequestMapper.class);
                        }
                    });
        }
    }

    /**
     * Returns the status code, a space and the whole body, or only the code when there is no body
     * stream.
     */
    private static String get(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream for status 400 and above, so error bodies
        // are read from the error stream, which may be null.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return String.valueOf(status);
        }
        // The \A delimiter makes the whole stream one token. An empty body yields "status " with a
        // trailing space.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return status + " " + (scanner.hasNext() ? scanner.next() : "");
        }
    }

    @Test
    public void servesGuiceBoundResourcesAndProviders() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so Jetty picks a free one; it can only be read from the connector after
        // start.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addEventListener(new Listener());
        context.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        try {
            int port = connector.getLocalPort();
            assertEquals("200 Hello Ada!", get(port, "/api/hello/Ada?end=!"));
            assertEquals("400 bad: no name", get(port, "/api/hello/nobody"));
            // Only the status is checked, since the body of a 404 is not part of this test.
            assertTrue(get(port, "/api/nothing").startsWith("404"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
