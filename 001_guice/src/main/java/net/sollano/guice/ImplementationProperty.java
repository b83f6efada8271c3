package net.sollano.guice;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a property to be used to load actual implementation types at runtime rather than configuration time
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ImplementationProperty {
    /**
     * Name of the String property whose value picks the implementation class or named binding.
     */
    String value();
}
