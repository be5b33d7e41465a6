package DorsaTec;

/**
 * A statement that other statements run through: it knows the statement outside it and runs
 * requests on their connection.
 */
public interface ParentStatement {
	void setOuter(OuterLink link);

	void setConnection(Connection connection);

	CommandResult executeRequest(CommandRequest rp) throws Exception;
}
