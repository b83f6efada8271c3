package net.sollano.guice.command.invoke;

import com.google.inject.Key;

import java.lang.reflect.Method;

/**
 * A command's name, the key its object is injected by, and the method that runs it.
 */
class CommandDescriptor {
    final String command;
    final Key<?> key;
    final Method method;

    CommandDescriptor(String command, Key<?> key, Method method) {
        this.command = command;
        this.key = key;
        this.method = method;
    }
}
