/*
 * Declares an empty package-private class with no members.
 */
package net.sollano.guice.command.invoke;

class Utils {}
