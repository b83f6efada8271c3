/*
 * Guice provider for one option's value. Each get asks the current command's CommandParser, which
 * parses the arguments on first use.
 */
package net.sollano.guice.command.invoke;

import com.google.inject.Provider;

class OptionProvider<T> implements Provider<T> {

    private OptionKey<T> optionKey;
    private Provider<CommandParser> parserProvider;

    public OptionProvider(OptionKey optionKey, Provider<CommandParser> parserProvider) {
        this.optionKey = optionKey;
        this.parserProvider = parserProvider;
    }

    @Override
    public T get() {
        return parserProvider.get().provideOptionValue(optionKey);
    }
}
