package DorsaTec;

/**
 * Stands for the numbering of one client's log lines.
 */
public class IdGenerator {
}
