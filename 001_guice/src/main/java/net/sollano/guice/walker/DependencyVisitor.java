/*
 * Told once about each key DependencyWalker cannot resolve from its modules.
 */
package net.sollano.guice.walker;

import com.google.inject.Key;

public interface DependencyVisitor {
    void visit(Key<?> key);
}
