/*
 * Holds the command-name-to-descriptor map and the option keys each command depends on, as
 * produced by CommandRegistryBuilder. allOptions is the union across all commands, de-duplicated
 * in first-seen order, which InvokeModule walks to bind each option once.
 */
package net.sollano.guice.command.invoke;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class CommandRegistry {

    private Map<String, CommandDescriptor> descriptorMap;
    private Multimap<String, OptionKey<?>> commandOptions;
    private Set<OptionKey> allOptions;

    public CommandRegistry(Map<String, CommandDescriptor> descriptorMap, Multimap<String, OptionKey<?>> commandOptions) {
        this.descriptorMap = descriptorMap;
        this.commandOptions = commandOptions;
        this.allOptions = Sets.newLinkedHashSet();
        allOptions.addAll(commandOptions.values());
    }

    public Map<String, CommandDescriptor> getDescriptorMap() {
        return descriptorMap;
    }

    /**
     * A command with no options gets an empty collection from the multimap rather than null.
     */
    public Collection<OptionKey<?>> getApplicableOptions(String command) {
        return commandOptions.get(command);
    }

    public Set<OptionKey> getAllOptions() {
        return allOptions;
    }

}
