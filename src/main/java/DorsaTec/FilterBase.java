package DorsaTec;

/**
 * A WHERE condition as a filter of a request: the operand it compares with.
 */
public class FilterBase extends Operand {
}
