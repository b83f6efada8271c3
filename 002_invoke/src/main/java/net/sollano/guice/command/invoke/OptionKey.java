package net.sollano.guice.command.invoke;

import com.google.common.primitives.Primitives;

import java.util.Objects;

/**
 * An option's name and type. Guice binds a primitive and its wrapper to one key, so they are equal
 * here too.
 */
class OptionKey<T> {
    final String name;
    final Class<T> type;

    OptionKey(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OptionKey && name.equals(((OptionKey<?>) o).name)
                && Primitives.wrap(type) == Primitives.wrap(((OptionKey<?>) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, Primitives.wrap(type));
    }
}
