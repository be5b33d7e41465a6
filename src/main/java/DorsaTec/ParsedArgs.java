package DorsaTec;

import java.util.ArrayList;

/**
 * The options found on a command line, in the order they were given.
 */
public class ParsedArgs extends ArrayList<Option> {
}
