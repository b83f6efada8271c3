/*
 * Forwards every call to whatever CommandParser the provider returns at that moment. A single
 * instance can therefore serve the positional arguments that belong to the current command scope's
 * parser.
 */
package net.sollano.guice.command.invoke;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.sollano.guice.command.ArgIterator;

/**
 * Reads the current command scope's positional arguments from its CommandParser.
 */
class ArgIteratorImpl implements ArgIterator {

    private final Provider<CommandParser> parserProvider;

    @Inject
    ArgIteratorImpl(Provider<CommandParser> parserProvider) {
        this.parserProvider = parserProvider;
    }

    @Override
    public boolean hasNext() {
        return parserProvider.get().provideArgIterator().hasNext();
    }

    @Override
    public String next() {
        return parserProvider.get().provideArgIterator().next();
    }
}
