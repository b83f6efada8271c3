/*
 * Per-command state: the three standard streams, the argument array, and the map in which
 * CommandScope keeps this command's scoped instances. It can be built from explicit values or from
 * the matching fields of a CommandInvocation.
 */
package net.sollano.guice.command.invoke;

import com.google.inject.Key;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.sollano.guice.command.CommandScoped;

@CommandScoped
class GuiceAppContext {

    final InputStream in;
    final PrintStream out;
    final PrintStream err;
    String[] args;
    /**
     * A concurrent map, because CommandScope relies on putIfAbsent to keep one instance per key.
     */
    volatile ConcurrentMap<Key<?>, Object> scopedObjects = new ConcurrentHashMap<>();

    public GuiceAppContext(InputStream in, PrintStream out, PrintStream err, String[] args) {
        this.in = in;
        this.out = out;
        this.err = err;
        this.args = args;
    }

    public GuiceAppContext(CommandInvocation commandInvocation) {
        this(commandInvocation.in, commandInvocation.out, commandInvocation.err, commandInvocation.args);
    }

}
