package net.sollano.guice;

import com.google.common.base.Function;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;

public class PeachGuiceUtils {

    /**
     * Applies the function to the instance of every binding of type, whatever its annotation, which
     * takes in the elements of a Multibinder set.
     */
    public static <T> void doForBindings(Injector injector, Class<T> type, Function<T, Void> function) {
        for (Binding<T> binding : injector.findBindingsByType(TypeLiteral.get(type))) {
            function.apply(binding.getProvider().get());
        }
    }
}
