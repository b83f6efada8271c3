/*
 * Runs one command. The parser supplies the descriptor and the positional-argument iterator, the
 * command object comes from the injector by the descriptor's key, and the parameters are filled
 * left to right. @Arg parameters consume positional arguments in declaration order, and whatever
 * the iterator still holds is left for an injected ArgIterator. Exceptions thrown by the command
 * method are unwrapped from the reflective call before they propagate.
 */
package net.sollano.guice.command.invoke;

import com.google.common.base.Throwables;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.inject.Qualifier;

import net.sollano.guice.command.Arg;
import net.sollano.guice.command.MalformedCommandException;

/**
 * Builds the chosen command's object through the injector and calls its method: @Arg parameters
 * take the positional arguments in order, the others are injected.
 */
class CommandInvokerImpl implements CommandInvoker {

    private final Injector injector;
    private final CommandParser commandParser;

    @Inject
    CommandInvokerImpl(Injector injector, CommandParser commandParser) {
        this.injector = injector;
        this.commandParser = commandParser;
    }

    @Override
    public void invoke() {
        final CommandDescriptor descriptor = commandParser.provideCommandDescriptor();
        final Object command = injector.getInstance(descriptor.key);
        final Iterator<String> args = commandParser.provideArgIterator();
        // There is one slot per declared parameter, so a method with no parameters is invoked with
        // an empty array.
        final Object[] parameters = new Object[descriptor.method.getParameterTypes().length];
        for (int i = 0; i < parameters.length; i++) {
            // @Arg is checked first, so an @Arg parameter is never looked up in the injector. For
            // example, greet(@Arg first, @Arg second, @Option loud, ArgIterator rest) takes "Ada"
            // and "Bob" and injects the other two.
            if (parameterHasAnnotation(descriptor.method, i, Arg.class)) {
                if (!args.hasNext()) {
                    // Positions are counted from one: greet called with only "Ada" fails at index
                    // 1 with "Argument 2 of greet is missing."
                    throw new MalformedCommandException(String.format("Argument %d of %s is missing.", i + 1, descriptor.method.getName()));
                }
                parameters[i] = args.next();
            } else {
                // The key keeps the parameter's binding annotation, so @Option("loud") boolean and
                // @Out PrintStream resolve to their annotated bindings rather than to the bare
                // type.
                parameters[i] = injector.getInstance(getParameterKey(descriptor.method, i));
            }
        }

        try {
            descriptor.method.invoke(command, parameters);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions from the command propagate unchanged. A checked one, such as
            // echo's IOException, is wrapped in a RuntimeException.
            Throwables.throwIfUnchecked(e.getCause());
            throw new RuntimeException(e.getCause());
        }
    }

    static boolean parameterHasAnnotation(Method method, int index, Class<? extends Annotation> annotationType) {
        for (Annotation annotation : method.getParameterAnnotations()[index]) {
            if (annotationType.isInstance(annotation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter's generic type, with its binding annotation if it has one.
     */
    static Key<?> getParameterKey(Method method, int index) {
        for (Annotation annotation : method.getParameterAnnotations()[index]) {
            // Only the first annotation that is itself marked as a Guice binding annotation or a
            // javax.inject qualifier forms the key; any others are ignored.
            if (annotation.annotationType().isAnnotationPresent(BindingAnnotation.class)
                    || annotation.annotationType().isAnnotationPresent(Qualifier.class)) {
                // The generic type keeps type arguments, so a List<String> parameter asks for a
                // List<String> binding and not a raw List.
                return Key.get(method.getGenericParameterTypes()[index], annotation);
            }
        }
        return Key.get(method.getGenericParameterTypes()[index]);
    }
}
