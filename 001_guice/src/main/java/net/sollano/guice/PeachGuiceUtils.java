package net.sollano.guice;

import com.google.common.base.Function;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;

public class PeachGuiceUtils {

    /**
     * Applies the function to the instance of every binding of the type, whatever its annotation, so
     * the elements of a Multibinder set are included.
     */
    public static <T> void doForBindings(Injector injector, Class<T> type, Function<T, Void> function) {
        for (Binding<T> binding : injector.findBindingsByType(TypeLiteral.get(type))) {
            function.apply(binding.getProvider().get());
        }
    }
}
