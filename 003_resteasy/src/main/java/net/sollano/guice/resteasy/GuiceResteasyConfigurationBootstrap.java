/*
 * Supplies RESTEasy's configuration bootstrap with parameter values held in two maps handed in at
 * construction, rather than read from a servlet context. Lookups go straight to those maps, and
 * the scanning URL list is always empty.
 */
package net.sollano.guice.resteasy;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.jboss.resteasy.plugins.server.servlet.ConfigurationBootstrap;

class GuiceResteasyConfigurationBootstrap extends ConfigurationBootstrap {
    private Map<String, String> parameters;
    private Map<String, String> initParameters;

    public GuiceResteasyConfigurationBootstrap(Map<String, String> parameters, Map<String, String> initParameters) {
        this.parameters = parameters;
        this.initParameters = initParameters;
    }

    public URL[] getScanningUrls() {
        // Returns an empty array rather than null, so no scanning locations are reported.
        return new URL[0];
    }

    public String getParameter(String name) {
        // Returns null for a name that is not in the map; the map is kept by reference, so later
        // changes to it show through here.
        return parameters.get(name);
    }

    public Set<String> getParameterNames() {
        return parameters.keySet();
    }

    public String getInitParameter(String name) {
        return initParameters.get(name);
    }

    public Set<String> getInitParameterNames() {
        return initParameters.keySet();
    }
}
