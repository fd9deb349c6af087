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
public class l extends a_2 {

    /**
     * Shared fallback for d() when no set registration exists for an interface.
     */
    private static final com.google.firebase.f.a_2<Set<Object>> e = Collections::emptySet;

    private final Map<d_2<?>, s<?>> a = new HashMap<>();
    private final Map<Class<?>, s<?>> b = new HashMap<>();
    private final Map<Class<?>, s<Set<?>>> c = new HashMap<>();
    private final r d;

    public l(Executor executor,
             Iterable<h_2> componentProviders,
             d_2<?>... components) {
        this.d = new r(executor);
        List<d_2<?>> componentList =
                new ArrayList<>();
        // Added before any provider's components, so d is always part of the list.
        componentList.add(d_2.a(d, r.class, com.google.firebase.d.d_2.class, com.google.firebase.d.c_2.class));
        for (h_2 componentProvider : componentProviders) {
            componentList.addAll(componentProvider.getComponents());
        }
        for (d_2<?> component : components) {
            // Null entries in the varargs are skipped.
            if (component != null) {
                componentList.add(component);
            }
        }
        m.a(componentList);
        for (d_2<?> component : componentList) {
            // Each component is created lazily by its factory on first request
            this.a.put(component, new s<>(() -> component.b().a(new v(component, this))));
        }
        // c() runs inside a() once b is filled. Required dependencies are therefore checked only
        // against single registrations, never against set registrations.
        a();
        b();
    }

    private void a() {
        for (Map.Entry<d_2<?>, s<?>> entry : this.a.entrySet()) {
            d_2<?> component = entry.getKey();
            if (!component.g()) {
                continue;
            }
            s<?> provider = entry.getValue();
            for (Class<?> anInterface : component.c()) {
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
        Map<Class<?>, Set<s<?>>> setDeps = new HashMap<>();
        for (Map.Entry<d_2<?>, s<?>> entry : this.a.entrySet()) {
            d_2<?> component = entry.getKey();
            if (component.g()) {
                continue;
            }
            s<?> provider = entry.getValue();
            for (Class<?> anInterface : component.c()) {
                if (!setDeps.containsKey(anInterface)) {
                    setDeps.put(anInterface, new HashSet<s<?>>());
                }
                setDeps.get(anInterface).add(provider);
            }
        }

        for (Map.Entry<Class<?>, Set<s<?>>> entry : setDeps.entrySet()) {
            Set<s<?>> providers = entry.getValue();
            // Collects the instances of all providers into an unmodifiable set
            c.put(entry.getKey(), new s<>(() -> {
                Set<Object> set = new HashSet<>();
                for (s<?> provider : providers) {
                    set.add(provider.get());
                }
                return Collections.unmodifiableSet(set);
            }));
        }
    }

    private void c() {
        for (d_2<?> component : this.a.keySet()) {
            for (n dependency : component.a()) {
                // Only dependencies where c() is true are checked. The first unmet one throws t
                // naming the component and interface.
                if (dependency.c() && !this.b.containsKey(dependency.a())) {
                    throw new t(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s",
                                    component, dependency.a()));
                }
            }
        }
    }

    public void a(boolean inBackground) {
        for (Map.Entry<d_2<?>, s<?>> entry : a.entrySet()) {
            d_2<?> component = entry.getKey();
            s<?> provider = entry.getValue();
            // Components where e() is true are always requested here; those where f() is true only
            // when inBackground.
            if (component.e() || (component.f() && inBackground)) {
                provider.get();
            }
        }
        d.a();
    }

    /**
     * Get the provider for the requested interface {@code anInterface}.
     *
     * @return The provider that can provide instances of {@link Class<T>} or null, if this component
     *     container can't provide
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> com.google.firebase.f.a_2<T> c(Class<T> anInterface) {
        u.a(anInterface, "Null interface requested.");
        // Returns null for an interface with no single registration.
        return (com.google.firebase.f.a_2<T>) this.b.get(anInterface);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> com.google.firebase.f.a_2<Set<T>> d(Class<T> anInterface) {
        // Never returns null: unknown interfaces get the shared provider of an empty set.
        s<Set<?>> provider = c.get(anInterface);
        if (provider != null) {
            return (com.google.firebase.f.a_2<Set<T>>) (com.google.firebase.f.a_2) provider;
        }
        return (com.google.firebase.f.a_2<Set<T>>) (com.google.firebase.f.a_2) e;
    }
}
