package net.sollano.guice.command;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.Annotation;

public class Options {

    /**
     * Annotates the binding so that it matches @Option(name) at any injection point.
     */
    public static <T> LinkedBindingBuilder<T> bindAsOption(AnnotatedBindingBuilder<T> builder, String name) {
        return builder.annotatedWith(new OptionImpl(name));
    }

    /**
     * The OptionInfo the application bound for the name, as in
     * {@code bindAsOption(bind(OptionInfo.class), name).toInstance(info)}.
     */
    public static OptionInfo lookupInfo(Injector injector, String name) {
        return injector.getInstance(Key.get(OptionInfo.class, new OptionImpl(name)));
    }

    /**
     * Equal to, and hashed as, an @Option(value) written in the source.
     */
    private static class OptionImpl implements Option {
        private final String value;

        OptionImpl(String value) {
            this.value = value;
        }

        @Override
        public String value() {
            return value;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return Option.class;
        }

        @Override
        public int hashCode() {
            return (127 * "value".hashCode()) ^ value.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && value.equals(((Option) o).value());
        }

        @Override
        public String toString() {
            return "@" + Option.class.getName() + "(value=" + value + ")";
        }
    }
}
