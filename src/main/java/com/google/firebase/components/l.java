package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Container built from the given components plus one for d. Components where g() is true are
 * registered one per interface in b. The others are grouped per interface into set providers in c.
 */
public class l extends AbstractComponentContainer {

    /**
     * Shared fallback for d() when no set registration exists for an interface.
     */
    private static final com.google.firebase.inject.Provider<Set<Object>> e = Collections::emptySet;

    private final Map<Component<?>, Lazy<?>> a = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> b = new HashMap<>();
    private final Map<Class<?>, Lazy<Set<?>>> c = new HashMap<>();
    private final EventBus d;

    public l(Executor executor,
             Iterable<ComponentRegistrar> componentProviders,
             Component<?>... components) {
        this.d = new EventBus(executor);
        List<Component<?>> componentList =
                new ArrayList<>();
        // Added before any provider's components, so d is always part of the list.
        componentList.add(Component.of(d, EventBus.class, com.google.firebase.events.Subscriber.class, com.google.firebase.events.Publisher.class));
        for (ComponentRegistrar componentProvider : componentProviders) {
            componentList.addAll(componentProvider.getComponents());
        }
        for (Component<?> component : components) {
            // Null entries in the varargs are skipped.
            if (component != null) {
                componentList.add(component);
            }
        }
        CycleDetector.detect(componentList);
        for (Component<?> component : componentList) {
            // Each component is created lazily by its factory on first request
            this.a.put(component, new Lazy<>(() -> component.getFactory().create(new RestrictedComponentContainer(component, this))));
        }
        // c() runs inside a() once b is filled. Required dependencies are therefore checked only
        // against single registrations, never against set registrations.
        a();
        b();
    }

    private void a() {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.a.entrySet()) {
            Component<?> component = entry.getKey();
            if (!component.isValue()) {
                continue;
            }
            Lazy<?> provider = entry.getValue();
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                // If two such components expose the same interface, the one iterated later
                // overwrites the earlier. HashMap order is unspecified.
                b.put(anInterface, provider);
            }
        }
        c();
    }


    /**
     * Groups every component where g() is false by interface. Equal instances collapse into one
     * element of the resulting HashSet.
     */
    private void b() {
        Map<Class<?>, Set<Lazy<?>>> setDeps = new HashMap<>();
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.a.entrySet()) {
            Component<?> component = entry.getKey();
            if (component.isValue()) {
                continue;
            }
            Lazy<?> provider = entry.getValue();
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                if (!setDeps.containsKey(anInterface)) {
                    setDeps.put(anInterface, new HashSet<Lazy<?>>());
                }
                setDeps.get(anInterface).add(provider);
            }
        }

        for (Map.Entry<Class<?>, Set<Lazy<?>>> entry : setDeps.entrySet()) {
            Set<Lazy<?>> providers = entry.getValue();
            // Collects the instances of all providers into an unmodifiable set
            c.put(entry.getKey(), new Lazy<>(() -> {
                Set<Object> set = new HashSet<>();
                for (Lazy<?> provider : providers) {
                    set.add(provider.get());
                }
                return Collections.unmodifiableSet(set);
            }));
        }
    }

    private void c() {
        for (Component<?> component : this.a.keySet()) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies where c() is true are checked. The first unmet one throws t
                // naming the component and interface.
                if (dependency.isRequired() && !this.b.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s",
                                    component, dependency.getInterface()));
                }
            }
        }
    }

    public void a(boolean inBackground) {
        for (Map.Entry<Component<?>, Lazy<?>> entry : a.entrySet()) {
            Component<?> component = entry.getKey();
            Lazy<?> provider = entry.getValue();
            // Components where e() is true are always requested here; those where f() is true only
            // when inBackground.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && inBackground)) {
                provider.get();
            }
        }
        d.enablePublishingAndFlushPending();
    }

    /**
     * Get the provider for the requested interface {@code anInterface}.
     *
     * @return The provider that can provide instances of {@link Class<T>} or null, if this component
     *     container can't provide
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Returns null for an interface with no single registration.
        return (com.google.firebase.inject.Provider<T>) this.b.get(anInterface);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> com.google.firebase.inject.Provider<Set<T>> setOfProvider(Class<T> anInterface) {
        // Never returns null: unknown interfaces get the shared provider of an empty set.
        Lazy<Set<?>> provider = c.get(anInterface);
        if (provider != null) {
            return (com.google.firebase.inject.Provider<Set<T>>) (com.google.firebase.inject.Provider) provider;
        }
        return (com.google.firebase.inject.Provider<Set<T>>) (com.google.firebase.inject.Provider) e;
    }
}
