/*
 * Builds the CommandRegistry from Guice modules in two passes. First, each binding's raw type is
 * scanned for public methods annotated @Command or @DefaultCommand, giving a name-sorted map in
 * which the default sits under the reserved "___DEFAULT___" key, and duplicate names fail. Second,
 * for each command found, option keys are gathered three ways: directly from @Option parameters,
 * by walking the dependency graph of every non-@Arg parameter's key, and by walking the command's
 * own binding key. The second pass iterates the first pass's map, so the order of the two calls
 * matters.
 */
package net.sollano.guice.command.invoke;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.inject.Binding;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.spi.DefaultElementVisitor;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.sollano.guice.command.Arg;
import net.sollano.guice.command.Command;
import net.sollano.guice.command.CommandConfigurationException;
import net.sollano.guice.command.DefaultCommand;
import net.sollano.guice.command.Option;
import net.sollano.guice.walker.DependencyVisitor;
import net.sollano.guice.walker.DependencyWalker;

class CommandRegistryBuilder {

    /**
     * The visitor holds no fields and builds a fresh list per visit, so one shared instance serves
     * every build.
     */
    static final CommandElementVisitor COMMAND_ELEMENT_VISITOR = new CommandElementVisitor();

    public CommandRegistryBuilder() {}

    CommandRegistry buildCommandRegistry(Iterable<? extends Module> modules) {
        final Map<String, CommandDescriptor> descriptorMap = buildCommandMap(modules);
        final Multimap<String, OptionKey<?>> options = buildOptionMap(descriptorMap, modules);
        return new CommandRegistry(descriptorMap, options);
    }

    private Multimap<String, OptionKey<?>> buildOptionMap(Map<String, CommandDescriptor> descriptorMap, Iterable<? extends Module> modules) {
        // The list-backed builder keeps repeats, so an option reached by several paths is listed
        // more than once for a command; CommandRegistry's set collapses these.
        final ImmutableMultimap.Builder<String, OptionKey<?>> builder = ImmutableMultimap.builder();
        for (CommandDescriptor descriptor : descriptorMap.values()) {
            final Annotation[][] parameterAnnotations = descriptor.method.getParameterAnnotations();
            for (int i = 0; i < parameterAnnotations.length; i++) {
                // check parameters in normal guice manner.
                if (!CommandInvokerImpl.parameterHasAnnotation(descriptor.method, i, Arg.class)) {
                    locateOptions(modules, builder, descriptor.command, CommandInvokerImpl.getParameterKey(descriptor.method, i));
                }

                // handle Option parameters directly.
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Option) {
                        // The option's type is the parameter's declared raw class.
                        builder.put(descriptor.command, new OptionKey<>(((Option) annotation).value(), descriptor.method.getParameterTypes()[i]));
                    }
                }
            }

            // Options injected into the object that owns the command method are found through its
            // binding key.
            locateOptions(modules, builder, descriptor.command, descriptor.key);
        }

        return builder.build();
    }

    private void locateOptions(Iterable<? extends Module> modules, final ImmutableMultimap.Builder<String, OptionKey<?>> builder, final String command, Key<?> key) {
        new DependencyWalker(key, modules).walk(
                new DependencyVisitor() {
                    @Override
                    public void visit(Key<?> key) {
                        // Only keys carrying an Option annotation instance count. Keys marked by
                        // annotation type alone return null here and are ignored.
                        if (key.getAnnotation() instanceof Option) {
                            builder.put(command, new OptionKey<>(((Option) key.getAnnotation()).value(), key.getTypeLiteral().getRawType()));
                        }
                    }
                }
        );
    }

    private Map<String, CommandDescriptor> buildCommandMap(Iterable<? extends Module> modules) {
        // A TreeMap keeps commands in name order.
        final Map<String, CommandDescriptor> commandDescriptorMap = new TreeMap<>();
        for (Element element : Elements.getElements(modules)) {
            for (CommandDescriptor descriptor : element.acceptVisitor(COMMAND_ELEMENT_VISITOR)) {
                // put returns the earlier descriptor for the same name. This catches two
                // same-named commands as well as two default commands.
                final CommandDescriptor otherDescriptor = commandDescriptorMap.put(descriptor.command, descriptor);
                if (otherDescriptor != null) {
                    throw generateDuplicateCommandException(otherDescriptor, descriptor);
                }
            }
        }

        return commandDescriptorMap;
    }

    private CommandConfigurationException generateDuplicateCommandException(CommandDescriptor otherDescriptor, CommandDescriptor descriptor) {
        final String message;
        if ("___DEFAULT___".equals(descriptor.command)) {
            message = "Multiple default commands found. (%s.%s and %s.%s)";
        } else {
            message = "Multiple commands named " + descriptor.command + " were found. (%s.%s and %s.%s)";
        }
        // The %s slots are filled with the two owning classes' simple names and method names.
        return new CommandConfigurationException(message,
                otherDescriptor.key.getTypeLiteral().getRawType().getSimpleName(), otherDescriptor.method.getName(),
                descriptor.key.getTypeLiteral().getRawType().getSimpleName(), descriptor.method.getName());
    }

    private static class CommandElementVisitor extends DefaultElementVisitor<Iterable<CommandDescriptor>> {
        @Override
        public Iterable<CommandDescriptor> visit(Binding binding) {
            final Class<?> candidateType = binding.getKey().getTypeLiteral().getRawType();
            Collection<CommandDescriptor> commands = new ArrayList<>();
            // getMethods includes public inherited methods, so commands declared in supertypes are
            // found too.
            for (Method method : candidateType.getMethods()) {
                matchAndStoreCommand(binding, method, commands);
            }

            return commands;
        }

        // Non-binding elements (scopes, provider lookups, ...) contribute no commands.
        @Override
        protected Iterable<CommandDescriptor> visitOther(Element element) {
            return Collections.emptyList();
        }

        private void matchAndStoreCommand(Binding binding, Method method, Collection<CommandDescriptor> commands) {
            if (method.isAnnotationPresent(Command.class)) {
                Command command = method.getAnnotation(Command.class);
                commands.add(new CommandDescriptor(command.value(), binding.getKey(), method));
            } else if (method.isAnnotationPresent(DefaultCommand.class)) {
                commands.add(new CommandDescriptor("___DEFAULT___", binding.getKey(), method));
            }
        }
    }

}
