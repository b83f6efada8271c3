/*
 * Collects servlet path patterns, regexes and two sets of RESTEasy parameters through chained
 * builder calls, then builds the Guice bindings from them in configureServlets. That step binds
 * the bootstrap and dispatcher as eager singletons, binds a configuration bootstrap built from the
 * parameter maps, and routes each collected pattern and regex to the dispatcher. Builder calls
 * only take effect if made before Guice runs configureServlets.
 */
package net.sollano.guice.resteasy;

import com.google.common.collect.Maps;
import com.google.inject.servlet.ServletModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jboss.resteasy.logging.Logger;
import org.jboss.resteasy.plugins.server.servlet.ConfigurationBootstrap;

public class RestEasyModule extends ServletModule {
    private static final Logger logger = Logger.getLogger(RestEasyModule.class);

    private List<String> patterns = new ArrayList<String>();
    private List<String> regexes = new ArrayList<String>();
    /**
     * Keyed by name; calling withParameter twice with the same name keeps the last value.
     */
    private Map<String, String> parameters = Maps.newHashMap();
    private Map<String, String> initParameters = Maps.newHashMap();

    public RestEasyModule handleRegex(String... regexes) {
        // Each call appends, so repeated calls accumulate and duplicate entries are kept.
        this.regexes.addAll(Arrays.asList(regexes));
        return this;
    }

    public RestEasyModule handle(String... patterns) {
        this.patterns.addAll(Arrays.asList(patterns));
        return this;
    }

    public RestEasyModule withParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public RestEasyModule withInitParameter(String name, String value) {
        initParameters.put(name, value);
        return this;
    }

    @Override
    protected void configureServlets() {
        bind(SimpleGuiceResteasyBootstrap.class).asEagerSingleton();
        bind(GuiceRestEasyDispatcher.class).asEagerSingleton();
        // Read-only views rather than copies: the bootstrap cannot change the maps, but it sees
        // any later additions to them.
        bind(ConfigurationBootstrap.class).toInstance(new GuiceResteasyConfigurationBootstrap(Collections.unmodifiableMap(parameters), Collections.unmodifiableMap(initParameters)));

        // With no handle or handleRegex calls, the bindings above still occur but no path is
        // routed to the dispatcher.
        for (String path : patterns) {
            serve(path).with(GuiceRestEasyDispatcher.class);
        }

        for (String regex : regexes) {
            serveRegex(regex).with(GuiceRestEasyDispatcher.class);
        }
    }
}
