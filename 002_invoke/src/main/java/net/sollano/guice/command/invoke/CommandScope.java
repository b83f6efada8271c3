/*
 * Guice Scope that stores one instance per key inside the GuiceAppContext bound to the current
 * thread. beginCommand binds the context and seeds it with itself, scoped lookups then create or
 * reuse entries in its map, and endCommand unbinds it. performInScope pairs the two calls around a
 * task, even if the task throws.
 */
package net.sollano.guice.command.invoke;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

class CommandScope implements Scope {

    private ThreadLocal<GuiceAppContext> appContextThreadLocal = new ThreadLocal<>();

    @Override
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
        return new Provider<T> () {
            @Override
            public T get() {
                GuiceAppContext guiceAppContext = appContextThreadLocal.get();
                if (guiceAppContext == null) {
                    throw new OutOfScopeException("No GuiceAppContext defined for the current thread.");
                }

                // putIfAbsent keeps the first stored instance, and the value is re-read from the
                // map, so concurrent callers all return the same object.
                if (!guiceAppContext.scopedObjects.containsKey(key)) {
                    guiceAppContext.scopedObjects.putIfAbsent(key, unscoped.get());
                }

                return getScopedObject(guiceAppContext);
            }

            private T getScopedObject(GuiceAppContext guiceAppContext) {
                return (T) guiceAppContext.scopedObjects.get(key);
            }
        };
    }

    public void beginCommand(GuiceAppContext guiceAppContext) {
        appContextThreadLocal.set(guiceAppContext);
        // Seeding the context under its own key means the throwing provider in InvokeModule is not
        // reached.
        guiceAppContext.scopedObjects.put(Key.get(GuiceAppContext.class), guiceAppContext);
    }

    public void endCommand() {
        // Only the thread binding is removed; the context keeps its scoped objects.
        appContextThreadLocal.remove();
    }

    public void performInScope(GuiceAppContext guiceAppContext, Runnable runnable) {
        try {
            beginCommand(guiceAppContext);
            runnable.run();
        } finally {
            endCommand();
        }
    }
}
