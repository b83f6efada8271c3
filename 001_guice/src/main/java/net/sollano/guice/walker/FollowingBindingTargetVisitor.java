/*
 * Gives the next key in a binding chain for DependencyWalker: the provider's key, the linked key,
 * or the provided key. Other binding kinds use the default visit, which returns null and so ends
 * the chain.
 */
package net.sollano.guice.walker;

import com.google.inject.Key;
import com.google.inject.spi.DefaultBindingTargetVisitor;
import com.google.inject.spi.LinkedKeyBinding;
import com.google.inject.spi.ProviderBinding;
import com.google.inject.spi.ProviderKeyBinding;

class FollowingBindingTargetVisitor<T> extends DefaultBindingTargetVisitor<T, Key<?>> {
    @Override
    public Key<?> visit(ProviderKeyBinding<? extends T> providerKeyBinding) {
        return providerKeyBinding.getProviderKey();
    }

    @Override
    public Key<?> visit(LinkedKeyBinding<? extends T> linkedKeyBinding) {
        return linkedKeyBinding.getLinkedKey();
    }

    @Override
    public Key<?> visit(ProviderBinding<? extends T> providerBinding) {
        return providerBinding.getProvidedKey();
    }
}
