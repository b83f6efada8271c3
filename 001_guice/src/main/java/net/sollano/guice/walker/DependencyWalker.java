/*
 * Walks the dependency graph of a target key using only module elements, without creating an
 * injector, and reports the keys whose dependencies cannot be determined. walk reads the elements,
 * then resolves the target recursively. Each key is first followed through linked, provider-key
 * and provider bindings to the last key in its chain. That key's dependencies come from its
 * binding or, for an unannotated unbound key, from its constructor and injection points. All
 * working state lives in fields set for one walk and cleared afterwards.
 */
package net.sollano.guice.walker;

import com.google.common.collect.Sets;
import com.google.inject.Binding;
import com.google.inject.ConfigurationException;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.DefaultElementVisitor;
import com.google.inject.spi.Dependency;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.InjectionPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class DependencyWalker {

    private Key<?> target;
    private Iterable<? extends Module> modules;
    private Iterable<DependencyVisitor> visitors;
    private List<Element> elements;
    private Set<Key<?>> visited;
    private Set<Key<?>> followed;

    public DependencyWalker(Key<?> target, Iterable<? extends Module> modules) {
        this.target = target;
        this.modules = modules;
    }

    public DependencyWalker(Key<?> target, Module ... modules) {
        this(target, Arrays.asList(modules));
    }

    public void walk(DependencyVisitor ... visitors) {
        this.walk(Arrays.asList(visitors));
    }

    /**
     * Each call starts fresh: elements are re-read and both sets recreated, so a walker can be
     * reused one walk at a time. The fields are nulled afterwards to release them.
     */
    public void walk(Iterable<DependencyVisitor> visitors) {
        this.visitors = visitors;
        elements = Elements.getElements(modules);
        visited = Sets.newHashSet();
        followed = Sets.newHashSet();
        // If the target itself is unresolved, it is the only key reported, since nothing was
        // visited before its dependencies failed to be determined.
        if (!resolveForTarget(target)) {
            visitUnresolvedDependencies(Collections.singleton(Dependency.get(target)));
        }
        visited = null;
        followed = null;
        elements = null;
        this.visitors = null;
    }

    /**
     * Returns false only when this key's dependencies cannot be determined. A key's unresolved
     * dependencies are reported here, not returned, so a resolved key with unresolved children
     * still returns true.
     */
    private boolean resolveForTarget(Key<?> target) {
        // A key already followed, as in a cycle, is not followed again.
        if (!followed.add(target)) {
            return true;
        }
        Set<Dependency<?>> dependencies = determineDependencies(target);
        if (dependencies == null) {
            return false;
        }
        visitOrResolveDependencies(dependencies);
        return true;
    }

    private void visitOrResolveDependencies(Set<Dependency<?>> dependencies) {
        visitUnresolvedDependencies(resolveDependencies(dependencies));
    }

    private Set<Dependency<?>> resolveDependencies(Set<Dependency<?>> dependencies) {
        Set<Dependency<?>> unresolvedDependencies = new HashSet<Dependency<?>>();
        for(Dependency dependency : dependencies) {
            resolveOrMarkUnresolved(dependency, unresolvedDependencies);
        }
        return unresolvedDependencies;
    }

    private void resolveOrMarkUnresolved(Dependency dependency, Set<Dependency<?>> unresolvedDependencies) {
        if (!resolveForTarget(dependency.getKey())) {
            unresolvedDependencies.add(dependency);
        }
    }

    private Set<Dependency<?>> determineDependencies(Key<?> target) {
        return locateDependencies(findLastKey(target));
    }

    /**
     * Follows one binding after another until a key has no further key to follow. Example: Service
     * linked to ServiceImpl, which has no binding, yields ServiceImpl, whose constructor is then
     * analysed.
     */
    private Key<?> findLastKey(Key<?> target) {
        Key<?> next = target;
        Key<?> last;
        do {
            last = next;
            next = followBinding(last);
        } while (next != null);
        return last;
    }

    /**
     * An unbound key with a binding annotation cannot be built just in time, so it is unresolved.
     * An unbound plain key falls back to the type's own injection points.
     */
    private <T> Set<Dependency<?>> locateDependencies(Key<T> target) {
        Binding<T> binding = locateBinding(target);
        if (binding == null) {
            if(target.getAnnotation() == null) {
                return determineUntargettedDependencies(target.getTypeLiteral());
            }
            return null;
        }
        return binding.acceptTargetVisitor(new DependencyLocatingBindingTargetVisitor<T>());
    }

    private <T> Key<?> followBinding(Key<T> target) {
        Binding<T> binding = locateBinding(target);
        if (binding == null) {
            return null;
        }
        return binding.acceptTargetVisitor(new FollowingBindingTargetVisitor<T>());
    }

    /**
     * Scans all elements in order for the first binding whose key equals the target exactly; this
     * runs for every step of every chain.
     */
    private <T> Binding<T> locateBinding(Key<T> target) {
        for (Element element : elements) {
            Binding<T> binding = element.acceptVisitor(new BindingElementVisitor<T>(target));
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /**
     * The visited set makes each key reach the visitors at most once per walk, even when several
     * dependents lack it.
     */
    private void visitUnresolvedDependencies(Set<Dependency<?>> unresolvedDependencies) {
        for (Dependency<?> dependency : unresolvedDependencies) {
            if (!visited.contains(dependency.getKey())) {
                visited.add(dependency.getKey());
                for (DependencyVisitor visitor : visitors) {
                    visitor.visit(dependency.getKey());
                }
            }
        }
    }

    /**
     * Returns a binding only when its key matches the target. Non-binding elements fall to the
     * default visit and give null.
     */
    static class BindingElementVisitor<B> extends DefaultElementVisitor<Binding<B>> {
        private final Key<B> target;

        public BindingElementVisitor(Key<B> target) {
            this.target = target;
        }

        @Override
        public <T> Binding<B> visit(Binding<T> binding) {
            return binding.getKey().equals(target) ? (Binding<B>) binding : null;
        }
    }

    /**
     * Dependencies of building the type directly: its injectable fields and methods plus its
     * constructor parameters. An interface, or a type with no usable constructor, cannot be built
     * just in time, so null reports it as unresolved.
     */
    static Set<Dependency<?>> determineUntargettedDependencies(TypeLiteral<?> typeLiteral) {
        if (typeLiteral.getRawType().isInterface()) {
            return null;
        }
        Set<Dependency<?>> dependencies = Sets.newHashSet();
        try {
            dependencies.addAll(Dependency.forInjectionPoints(InjectionPoint.forInstanceMethodsAndFields(typeLiteral)));
            dependencies.addAll(InjectionPoint.forConstructorOf(typeLiteral).getDependencies());
        } catch (ConfigurationException e) {
            return null;
        }
        return dependencies;
    }
}
