package net.sollano.guice.command;

import java.util.Iterator;

/**
 * The positional arguments left after the command name and its options.
 */
public interface ArgIterator extends Iterator<String> {}
