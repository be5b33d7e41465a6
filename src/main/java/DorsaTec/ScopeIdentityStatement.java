package DorsaTec;

/**
 * SELECT SCOPE_IDENTITY(): the id of the row inserted last.
 */
public class ScopeIdentityStatement extends BaseStatement {
}
