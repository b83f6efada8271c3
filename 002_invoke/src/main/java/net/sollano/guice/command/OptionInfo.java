package net.sollano.guice.command;

/**
 * Describes one command-line option; the application binds one for each option name it uses.
 */
public class OptionInfo<T> {
    public final Class<T> type;
    public final T defaultValue;
    public final String shortValue;
    public final String name;
    public final String description;

    public OptionInfo(Class<T> type, T defaultValue, String shortValue, String name, String description) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.shortValue = shortValue;
        this.name = name;
        this.description = description;
    }
}
