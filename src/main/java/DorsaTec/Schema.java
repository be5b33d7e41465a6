package DorsaTec;

/**
 * The columns a ValueResolver builds an item for: one item per column (name, xs:type, ...), as
 * an rsb:info lists them.
 */
public class Schema {
}
