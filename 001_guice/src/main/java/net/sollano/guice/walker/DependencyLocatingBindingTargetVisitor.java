/*
 * Finds a binding's dependencies for DependencyWalker. Bindings implementing HasDependencies
 * report their own set, and untargetted bindings are analysed from the bound type's constructor
 * and injection points. Any other binding yields null, which the walker treats as unresolved.
 */
package net.sollano.guice.walker;

import com.google.inject.Binding;
import com.google.inject.spi.DefaultBindingTargetVisitor;
import com.google.inject.spi.Dependency;
import com.google.inject.spi.HasDependencies;
import com.google.inject.spi.UntargettedBinding;

import java.util.Set;

class DependencyLocatingBindingTargetVisitor<T> extends DefaultBindingTargetVisitor<T, Set<Dependency<?>>> {
    @Override
    protected Set<Dependency<?>> visitOther(Binding<? extends T> binding) {
        if (binding instanceof HasDependencies) {
            return ((HasDependencies) binding).getDependencies();
        } else {
            return null;
        }
    }

    @Override
    public Set<Dependency<?>> visit(UntargettedBinding<? extends T> untargettedBinding) {
        return DependencyWalker.determineUntargettedDependencies(untargettedBinding.getKey().getTypeLiteral());
    }
}
