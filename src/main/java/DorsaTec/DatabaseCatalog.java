package DorsaTec;

/**
 * The names of the databases a session can use.
 */
public class DatabaseCatalog {
	public final String[] names;

	public DatabaseCatalog(String[] names) {
		this.names = names;
	}
}
