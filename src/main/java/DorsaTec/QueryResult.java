/*
 * Serves a provider's rows forward-only, filtering each row through a ResultProcessor, which also
 * supplies the columns, value conversion and row comparison. Rows come from a list, or lazily from
 * a ResultBatch. When they run out, the next page is fetched through a Pager and later calls go to
 * that page's result. LIMIT and OFFSET are counted here across all pages. With an ORDER BY, the
 * first next() instead gathers and sorts the matching rows of every page.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The rows of a provider query, read forward: the rows that meet the query's condition, in the
 * columns of its select list, in its ORDER BY, after its OFFSET, up to its LIMIT; when a page is
 * read and a next page exists, the pager fetches it.
 */
public class QueryResult extends ResultWrapper implements RowSource, LongCommandResult {
	private final QualifiedName table;
	private final Database database;
	private final Statement statement;
	private final int updateCount;
	private final ResultProcessor processor;
	private int limit;
	private int skip;
	private List<Notification> rows;
	private ResultBatch batch;
	private List<ResultProcessor.Column> columns;
	private int position = -1;
	private long returned;
	private Notification current;
	private Pager currentPager;
	private CommandResult nextPage;

	public QueryResult(List<Notification> rows, QualifiedName table, Database database, Statement statement, int updateCount,
			int flags, boolean useCatalog, boolean tableAliasPrefix) throws ProcessingException {
		this.rows = rows;
		this.table = table;
		this.database = database;
		this.statement = statement;
		this.updateCount = updateCount;
		// A table whose resolver is a ResultProcessor reuses that processor and its query context;
		// otherwise a new processor is built from the table's catalog, schema and name.
		this.processor = table.getResolver() instanceof ResultProcessor ? (ResultProcessor) table.getResolver()
				: new ResultProcessor(database, null, table.getCatalog(), table.getSchema(), table.getName(), null);
		Query query = processor.context == null ? null : processor.context.getQuery();
		// LIMIT and OFFSET apply only when the query is a SELECT; otherwise limit is -1 (no limit)
		// and skip is 0.
		this.limit = query == null || query.getSelect() == null ? -1 : query.getLimit();
		this.skip = query == null || query.getSelect() == null ? 0 : query.getOffset();
		this.columns = processor.columns();
	}

	public QueryResult(ResultBatch batch, QualifiedName table, Database database, Statement statement, int updateCount,
			int flags, boolean useCatalog, boolean tableAliasPrefix) throws ProcessingException {
		// rows stays null here, so rows() takes them from the batch on first use.
		this((List<Notification>) null, table, database, statement, updateCount, flags, useCatalog, tableAliasPrefix);
		this.batch = batch;
	}

	/** Whether a page after the rows read so far exists. */
	public boolean hasMorePages() {
		return currentPager != null || (batch != null && batch.getNextPage() != null);
	}

	/** The pager of the page after this one. */
	public void setCurrentPager(Pager pager) {
		this.currentPager = pager;
	}

	private List<Notification> rows() {
		if (rows == null) {
			rows = batch == null ? new ArrayList<Notification>() : batch.getRows();
		}
		return rows;
	}

	@Override
	public int getRowCount() {
		return rows().size();
	}

	@Override
	public int getCount() {
		return getRowCount();
	}

	@Override
	public long getLongCount() {
		return getRowCount();
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public ColumnMeta[] getColumns() {
		Vector<Notification> records = new Vector<Notification>();
		for (ResultProcessor.Column c : columns) {
			// A column with no definition gets size 4000; a defined column gets at least 1, so a
			// size of 0 becomes 1.
			int size = c.definition == null ? 4000 : Math.max(c.definition.getColumnSize(), 1);
			records.add(VectorRowSource.column(c.name, c.sqlType(), size, c.definition != null && c.definition.isKey()));
		}
		ColumnMeta[] meta = new VectorRowSource(records, new Vector<Object>()).getColumns();
		for (int i = 0; i < meta.length; i++) {
			PropertyDefinition d = columns.get(i).definition;
			// Only DECIMAL columns take the definition's precision and scale, and each only when
			// its attribute is present.
			if (d != null && meta[i].type == DataType.DECIMAL.code) {
				meta[i].precision = d.getAttribute("NumericPrecision") == null ? meta[i].precision : (short) d.getPrecision();
				meta[i].scale = d.getAttribute("NumericScale") == null ? meta[i].scale : (short) d.getScale();
			}
		}
		return meta;
	}

	@Override
	public Object getResultInfo() {
		return table;
	}

	/** The rows of this page and the following ones that meet the condition. */
	private List<Notification> matchingRows() throws Exception {
		List<Notification> all = new ArrayList<Notification>();
		for (Notification row : rows()) {
			if (processor.matches(row)) {
				all.add(row);
			}
		}
		Pager following = currentPager;
		if (following == null && batch != null && batch.getNextPage() != null && pager != null) {
			following = pager.withLink(batch.getNextPage().getLink());
		}
		if (following != null) {
			CommandResult page = following.fetch();
			if (page instanceof QueryResult) {
				// Recursion gathers the matching rows of every following page, with one fetch per
				// page.
				all.addAll(((QueryResult) page).matchingRows());
			}
		}
		return all;
	}

	@Override
	public boolean next() throws DbException {
		try {
			if (limit >= 0 && returned >= limit) {
				return false;
			}
			// Runs only on the first call, before any row has been read or any page fetched; after
			// it, rows holds the whole sorted set.
			if (position < 0 && nextPage == null && !processor.getOrderBy().isEmpty()) {
				// ORDER BY: every page is read, then the rows are sorted.
				List<Notification> all = matchingRows();
				// The comparator cannot throw a checked exception, so a failure is kept here and
				// rethrown after the sort.
				ProcessingException[] failure = new ProcessingException[1];
				all.sort((a, b) -> {
					try {
						return processor.compareRows(a, b);
					} catch (ProcessingException e) {
						failure[0] = e;
						return 0;
					}
				});
				if (failure[0] != null) {
					throw failure[0];
				}
				rows = all;
				// Clearing batch and currentPager stops advance from fetching those pages again,
				// since their rows are already in all.
				batch = null;
				currentPager = null;
			}
			while (advance()) {
				// Example: with OFFSET 1 and LIMIT 2 over matching rows a, b, c, d, a is skipped,
				// b and c are returned, and then the limit check at the top returns false.
				if (skip > 0) {
					skip--;
					continue;
				}
				returned++;
				return true;
			}
			return false;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(16, StringUtils.exceptionMessage(e));
		}
	}

	/** Moves to the next row that meets the condition, in this page or the following ones. */
	private boolean advance() throws Exception {
		while (true) {
			if (nextPage != null) {
				// Once a later page has been fetched, every further row comes from it, and that
				// page chains to its own following pages in the same way.
				return nextPage.next();
			}
			while (++position < rows().size()) {
				Notification row = rows().get(position);
				if (processor.matches(row)) {
					current = row;
					return true;
				}
			}
			Pager following = currentPager;
			if (following == null && batch != null && batch.getNextPage() != null && pager != null) {
				following = pager.withLink(batch.getNextPage().getLink());
			}
			if (following == null) {
				return false;
			}
			currentPager = null;
			batch = null;
			nextPage = following.fetch();
			if (nextPage instanceof QueryResult) {
				// This result counts the rows to skip and to return over all pages.
				((QueryResult) nextPage).skip = 0;
				((QueryResult) nextPage).limit = -1;
			}
		}
	}

	@Override
	public Object getValue(int column) throws DbException {
		try {
			// Values follow advance: they come from the delegated page once one exists, otherwise
			// from current, the last matching row here.
			if (nextPage != null) {
				return nextPage.getValue(column);
			}
			return processor.value(columns.get(column), current);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(16, StringUtils.exceptionMessage(e));
		}
	}

	@Override
	public void close() throws Exception {
		// Moving position past the end makes later advance calls find no further row in this page.
		position = rows().size();
		currentPager = null;
		if (nextPage != null) {
			nextPage.close();
		}
	}
}
