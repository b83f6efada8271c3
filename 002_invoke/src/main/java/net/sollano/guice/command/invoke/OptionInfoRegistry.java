/*
 * Resolves an OptionKey to its OptionInfo; InvokeModule provides an injector-backed
 * implementation.
 */
package net.sollano.guice.command.invoke;

import net.sollano.guice.command.OptionInfo;

interface OptionInfoRegistry {
    <T> OptionInfo<T> lookup(OptionKey<T> optionKey);
}
