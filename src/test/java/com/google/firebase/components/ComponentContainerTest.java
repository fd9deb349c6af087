/*
 * Builds an l container from a ComponentRegistrar plus components declared with Component's
 * builders: a single String, two Integer set contributions, and two eager factories whose
 * AtomicInteger counters record how often they ran. The first test reads providers back and calls
 * a with false and then with true. The second expects construction to throw
 * MissingDependencyException when a required dependency is absent.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ComponentContainerTest {

    @Test
    public void givesProvidersPerInterfaceAndCreatesEagerComponents() {
        AtomicInteger alwaysEager = new AtomicInteger();
        AtomicInteger eagerInDefaultApp = new AtomicInteger();
        // The two intoSet contributions come through the registrar, and the test expects them back
        // together as the set {1, 2}.
        ComponentRegistrar registrar = () -> Arrays.<Component<?>>asList(
                Component.intoSet(1, Integer.class), Component.intoSet(2, Integer.class));
        l container = new l(Runnable::run, Collections.singletonList(registrar),
                Component.of("single", String.class),
                Component.builder(Long.class).alwaysEager().factory(c -> (long) alwaysEager.incrementAndGet()).build(),
                Component.builder(Double.class).eagerInDefaultApp().factory(c -> (double) eagerInDefaultApp.incrementAndGet()).build());

        assertEquals("single", container.getProvider(String.class).get());
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), container.setOfProvider(Integer.class).get());
        // No component declares List, so the test expects null from getProvider but an empty set,
        // not null, from setOfProvider.
        assertNull(container.getProvider(List.class));
        assertTrue(container.setOfProvider(List.class).get().isEmpty());

        // The counters expect the alwaysEager factory to have run once after a(false) while the
        // eagerInDefaultApp one has not, and that one to run after a(true).
        container.a(false);
        assertEquals(1, alwaysEager.get());
        assertEquals(0, eagerInDefaultApp.get());
        container.a(true);
        assertEquals(1, eagerInDefaultApp.get());
    }

    @Test
    public void anUnmetRequiredDependencyIsNamed() {
        try {
            // Nothing supplies Long, so the required dependency is unmet; fail() catches a
            // constructor that returns normally.
            new l(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                    Component.builder(String.class).add(Dependency.required(Long.class)).factory(c -> "x").build());
            fail();
        } catch (MissingDependencyException e) {
            // Passing the message as the assertion text shows it whenever the class name is
            // missing from it.
            assertTrue(e.getMessage(), e.getMessage().contains(Long.class.getName()));
        }
    }
}
