package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import hubspotstub.HubSpotStub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HubSpotSelectTest {
	private HubSpotStub stub;
	private Database db;

	@BeforeEach
	void start() throws Exception {
		stub = HubSpotStub.start("k1");
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl()));
	}

	@AfterEach
	void stop() {
		stub.close();
	}

	private List<List<String>> rows(String sql, ParamValue... params) throws Exception {
		CommandResult r = new StatementFactory().createStatement(db, 1, sql).execute(new ArrayList<>(Arrays.asList(params)));
		int n = ((RowSource) r).getColumns().length;
		List<List<String>> rows = new ArrayList<>();
		while (r.next()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < n; i++)
				row.add(String.valueOf(r.getValue(i)));
			rows.add(row);
		}
		return rows;
	}

	private List<String> requests(String prefix) {
		List<String> found = new ArrayList<>();
		for (String r : stub.received())
			if (r.startsWith(prefix))
				found.add(r);
		return found;
	}

	@Test
	void contactsOverTwoPages() throws Exception {
		stub.maxPageSize = 2;
		assertEquals(List.of(List.of("1", "ada@example.com"), List.of("2", "alan@example.com"), List.of("3", "grace@example.com")),
				rows("SELECT VID, email FROM Contacts"));
		System.out.println(stub.received());
	}
}
