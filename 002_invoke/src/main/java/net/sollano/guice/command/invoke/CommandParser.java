/*
 * Turns the current command's raw argument array into a chosen command and parsed option values,
 * doing the work once per command scope. The first token selects a registered command or falls
 * back to the default entry, and the remaining tokens go to a Commons CLI parser built only from
 * that command's options. provideCommandDescriptor and provideOptionValue trigger the parse on
 * first use. provideArgIterator does not, so one of them must be called first. OptionType supplies
 * the per-type rules for declaring an option and reading its value back.
 */
package net.sollano.guice.command.invoke;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.google.inject.Inject;

import java.util.Iterator;
import java.util.Map;

import net.sollano.guice.command.CommandScoped;
import net.sollano.guice.command.MalformedCommandException;
import net.sollano.guice.command.OptionInfo;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

@CommandScoped
class CommandParser {

    /**
     * The array reference from GuiceAppContext, read once at construction.
     */
    private String[] args;
    private CommandRegistry commandRegistry;
    private boolean parsed = false;
    private CommandDescriptor commandDescriptor;
    private CommandLineParser commandLineParser;
    /**
     * Positional tokens left over after option parsing; it stays null until parse has run.
     */
    private PeekingIterator<String> argIterator;
    private OptionInfoRegistry optionInfoRegistry;
    private CommandLine commandLine;

    @Inject
    public CommandParser(GuiceAppContext guiceAppContext,
                         CommandRegistry commandRegistry,
                         CommandLineParser commandLineParser,
                         OptionInfoRegistry optionInfoRegistry) {
        this.commandLineParser = commandLineParser;
        this.optionInfoRegistry = optionInfoRegistry;
        this.args = guiceAppContext.args;
        this.commandRegistry = commandRegistry;
    }

    public CommandDescriptor provideCommandDescriptor() {
        parseIfNeeded();
        return commandDescriptor;
    }

    public <T> T provideOptionValue(OptionKey<T> optionKey) {
        parseIfNeeded();
        final OptionInfo<T> info = optionInfoRegistry.lookup(optionKey);
        return OptionType.determineType(info).getValue(info, commandLine);
    }

    /**
     * The flag is set only after parse returns, so a parse that throws leaves it false and the
     * next call parses again.
     */
    private void parseIfNeeded() {
        if (!parsed) {
            parse();
            parsed = true;
        }
    }

    private void parse() {
        // One peeking iterator is shared by both stages: determineCommand consumes the first token
        // only when it names a command, and whatever remains, including an unrecognised first
        // token, is drained into the CLI parser.
        PeekingIterator<String> initialIterator = Iterators.peekingIterator(Iterators.forArray(args));
        commandDescriptor = determineCommand(commandRegistry.getDescriptorMap(), initialIterator);

        // Only options registered for the chosen command are declared here, so options of other
        // commands are not recognised.
        final Options options = createOptions(commandDescriptor, commandRegistry);

        try {
            commandLine = commandLineParser.parse(options, Iterators.toArray(initialIterator, String.class));
        } catch (ParseException e) {
            throw new MalformedCommandException("Could not parse options.", e);
        }

        // getArgList holds the tokens that were consumed neither as options nor as option values.
        argIterator = Iterators.peekingIterator(commandLine.getArgList().iterator());
    }

    private Options createOptions(CommandDescriptor commandDescriptor, CommandRegistry commandRegistry) {
        Options options = new Options();

        for (OptionKey optionKey : commandRegistry.getApplicableOptions(commandDescriptor.command)) {
            options.addOption(createOption(optionKey));
        }

        return options;
    }

    /**
     * With commands {"run", "___DEFAULT___"}, ["run","-v"] consumes "run" and selects it, while
     * ["x"] selects the default and leaves "x" for the parser. With [] and no default registered,
     * it throws.
     */
    private CommandDescriptor determineCommand(Map<String, CommandDescriptor> commandDescriptorMap,
                                                       PeekingIterator<String> args) {
        String command;

        if (!args.hasNext()) {

            if (!commandDescriptorMap.containsKey("___DEFAULT___")) {
                throw new MalformedCommandException("A command must be provided.");
            }

            command = "___DEFAULT___";
        } else if(commandDescriptorMap.containsKey(args.peek())) {
            command = args.next();
        } else {
            if (!commandDescriptorMap.containsKey("___DEFAULT___")) {
                throw new MalformedCommandException(
                        String.format("The command %s was not recognized and no default command is supported.", args.peek()));
            }

            command = "___DEFAULT___";
        }

        return commandDescriptorMap.get(command);
    }

    /**
     * Does not call parseIfNeeded, so it returns null if nothing else has parsed yet.
     */
    public Iterator<String> provideArgIterator() {
        return argIterator;
    }

    private Option createOption(OptionKey optionKey) {
        final OptionInfo info = optionInfoRegistry.lookup(optionKey);
        return OptionType.determineType(info).createOption(info);
    }

    /**
     * determineType returns the first constant whose matches accepts the info. BOOLEAN must stay
     * before OTHER, because OTHER accepts everything.
     */
    static enum OptionType {

        BOOLEAN {
            @Override
            boolean matches(OptionInfo<?> info) {
                return Boolean.class.isAssignableFrom(info.type) || info.type == boolean.class;
            }

            @Override
            <T> T getValue(OptionInfo<T> info, CommandLine commandLine) {
                // Presence flips the default. With default false, a given flag yields true. With
                // default true, a given flag yields false. When the flag is absent, the default is
                // returned. The default is unboxed, so a boolean option needs a non-null Boolean
                // default.
                return (T) Boolean.valueOf(
                        commandLine.hasOption(optionName(info)) ^ (Boolean) info.defaultValue
                );
            }

            // setArgs(0) overrides the hasArg=true from createBaseOption, making the option a bare
            // flag.
            protected void setupOption(OptionInfo<?> info, Option option) {
                option.setOptionalArg(false);
                option.setArgs(0);
            }
        },
        OTHER {
            @Override
            boolean matches(OptionInfo<?> info) {
                return true;
            }

            @Override
            <T> T getValue(OptionInfo<T> info, CommandLine commandLine) {
                if (commandLine.hasOption(optionName(info))) {
                    try {
                        // getParsedOptionValue converts the text according to the type set in
                        // setupOption; an option given without its optional value takes the default.
                        return (T) commandLine.getParsedOptionValue(optionName(info), info.defaultValue);
                    } catch (ParseException e) {
                        throw new MalformedCommandException("Could not parse command line.", e);
                    }
                } else {
                    return info.defaultValue;
                }
            }

            // The value may be omitted only when a default exists, so an option without a default
            // must be given with a value.
            protected void setupOption(OptionInfo<?> info, Option option) {
                option.setType(info.type);
                option.setOptionalArg(info.defaultValue != null);
            }
        };

        protected abstract void setupOption(OptionInfo<?> info, Option option);
        abstract boolean matches(OptionInfo<?> info);

        final Option createOption(OptionInfo<?> info) {
            final Option option = createBaseOption(info);
            setupOption(info, option);
            return option;
        }

        abstract <T> T getValue(OptionInfo<T> info, CommandLine commandLine);

        private static Option createBaseOption(OptionInfo<?> info) {
            // Every option starts out as taking an argument; setupOption then narrows or keeps
            // that.
            return new Option(info.shortValue, info.name, true, info.description);
        }

        private static <T> String optionName(OptionInfo<T> info) {
            return info.name;
        }

        public static OptionType determineType(OptionInfo<?> info) {
            for (OptionType type : OptionType.values()) {
                if (type.matches(info)) {
                    return type;
                }
            }

            // Unreachable as long as OTHER.matches returns true for every info.
            throw new IllegalStateException("This point should never be reached.  Bug in " + OTHER);
        }
    }
}
