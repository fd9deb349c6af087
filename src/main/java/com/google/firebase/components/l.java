package com.google.firebase.components;

import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Container built from the given components plus one for eventBus. Components where isValue() is
 * true are registered one per interface in instanceProviders. The others are grouped per interface
 * into set providers in setProviders.
 */
public class l extends AbstractComponentContainer {

    /**
     * Shared fallback for setOfProvider() when no set registration exists for an interface.
     */
    private static final Provider<Set<Object>> EMPTY_SET_PROVIDER = Collections::emptySet;

    private final Map<Component<?>, Lazy<?>> componentInstances = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> instanceProviders = new HashMap<>();
    private final Map<Class<?>, Lazy<Set<?>>> setProviders = new HashMap<>();
    private final EventBus eventBus;

    public l(Executor executor,
             Iterable<ComponentRegistrar> componentProviders,
             Component<?>... components) {
        this.eventBus = new EventBus(executor);
        List<Component<?>> componentList =
                new ArrayList<>();
        // Added before any provider's components, so eventBus is always part of the list.
        componentList.add(Component.of(eventBus, EventBus.class, Subscriber.class, Publisher.class));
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
            this.componentInstances.put(component, new Lazy<>(() -> component.getFactory().create(new RestrictedComponentContainer(component, this))));
        }
        // validateDependencies() runs inside registerInstanceComponents() once instanceProviders is
        // filled. Required dependencies are therefore checked only against single registrations,
        // never against set registrations.
        registerInstanceComponents();
        registerSetComponents();
    }

    private void registerInstanceComponents() {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.componentInstances.entrySet()) {
            Component<?> component = entry.getKey();
            if (!component.isValue()) {
                continue;
            }
            Lazy<?> provider = entry.getValue();
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                // If two such components expose the same interface, the one iterated later
                // overwrites the earlier. HashMap order is unspecified.
                instanceProviders.put(anInterface, provider);
            }
        }
        validateDependencies();
    }


    /**
     * Groups every component where isValue() is false by interface. Equal instances collapse into one
     * element of the resulting HashSet.
     */
    private void registerSetComponents() {
        Map<Class<?>, Set<Lazy<?>>> setDeps = new HashMap<>();
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.componentInstances.entrySet()) {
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
            setProviders.put(entry.getKey(), new Lazy<>(() -> {
                Set<Object> set = new HashSet<>();
                for (Lazy<?> provider : providers) {
                    set.add(provider.get());
                }
                return Collections.unmodifiableSet(set);
            }));
        }
    }

    private void validateDependencies() {
        for (Component<?> component : this.componentInstances.keySet()) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies where isRequired() is true are checked. The first unmet one
                // throws MissingDependencyException naming the component and interface.
                if (dependency.isRequired() && !this.instanceProviders.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s",
                                    component, dependency.getInterface()));
                }
            }
        }
    }

    public void a(boolean inBackground) {
        for (Map.Entry<Component<?>, Lazy<?>> entry : componentInstances.entrySet()) {
            Component<?> component = entry.getKey();
            Lazy<?> provider = entry.getValue();
            // Components where isAlwaysEager() is true are always requested here; those where
            // isEagerInDefaultApp() is true only when inBackground.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && inBackground)) {
                provider.get();
            }
        }
        eventBus.enablePublishingAndFlushPending();
    }

    /**
     * Get the provider for the requested interface {@code anInterface}.
     *
     * @return The provider that can provide instances of {@link Class<T>} or null, if this component
     *     container can't provide
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Returns null for an interface with no single registration.
        return (Provider<T>) this.instanceProviders.get(anInterface);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> anInterface) {
        // Never returns null: unknown interfaces get the shared provider of an empty set.
        Lazy<Set<?>> provider = setProviders.get(anInterface);
        if (provider != null) {
            return (Provider<Set<T>>) (Provider) provider;
        }
        return (Provider<Set<T>>) (Provider) EMPTY_SET_PROVIDER;
    }
}
