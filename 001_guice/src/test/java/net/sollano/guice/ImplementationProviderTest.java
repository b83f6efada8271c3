/*
 * Tests that ImplementationProvider binds an interface to the class or named binding that a
 * property selects. Each test builds a fresh injector from a property map, a @Named("square")
 * Shape binding and one of the two bind overloads. The tests check that a value can be a class
 * name or a binding name, that an unset property fails only when an instance is requested, and
 * that a type without @ImplementationProperty fails while the injector is built.
 */
package net.sollano.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.ProvisionException;
import com.google.inject.name.Names;

import java.util.Map;

import org.junit.Test;

public class ImplementationProviderTest {

    /**
     * The property read by the overload of bind that takes no property name.
     */
    @ImplementationProperty("shape.implementation")
    public interface Shape {}

    public static class Circle implements Shape {}

    public static class Square implements Shape {}

    private static Injector injector(final Map<String, String> properties, final String propertyName) {
        return Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                // Each map entry becomes a String constant bound to @Named(key).
                Names.bindProperties(binder(), properties);
                bind(Shape.class).annotatedWith(Names.named("square")).to(Square.class);
                if (propertyName == null) {
                    ImplementationProvider.bind(binder(), Shape.class);
                } else {
                    ImplementationProvider.bind(binder(), Shape.class, propertyName);
                }
            }
        });
    }

    @Test
    public void propertyPicksClassNameOrNamedBinding() {
        // The annotation's property holds a fully qualified class name, so a Circle is built.
        assertEquals(Circle.class, injector(ImmutableMap.of("shape.implementation", Circle.class.getName()), null)
                .getInstance(Shape.class).getClass());
        // Here the explicit property "shape" holds "square", which matches the @Named("square")
        // binding to Square rather than a class name.
        assertEquals(Square.class, injector(ImmutableMap.of("shape", "square"), "shape")
                .getInstance(Shape.class).getClass());
    }

    @Test
    public void unboundPropertyIsNamedInTheError() {
        try {
            // With no properties the injector is still created. The failure comes at getInstance,
            // and the message is carried by the cause of the ProvisionException.
            injector(ImmutableMap.<String, String>of(), null).getInstance(Shape.class);
            fail();
        } catch (ProvisionException e) {
            assertEquals("The implementation of " + Shape.class.getName() + " must be defined by property shape.implementation.",
                    e.getCause().getMessage());
        }
    }

    @Test
    public void typeWithoutImplementationPropertyFailsAtBind() {
        try {
            Guice.createInjector(new AbstractModule() {
                @Override
                protected void configure() {
                    // Circle has no @ImplementationProperty, so the error appears while the
                    // injector is created, not when an instance is requested.
                    ImplementationProvider.bind(binder(), Circle.class);
                }
            });
            fail();
        } catch (CreationException e) {
            assertTrue(e.getCause().getMessage().startsWith("There is no implementation property defined for " + Circle.class.getName()));
        }
    }
}
