package DorsaTec;

import java.util.HashMap;
import java.util.Map;

public class OutputWriter {
	private final Map<String, Object> services = new HashMap<>(Map.of("file.service", new LocalFileService()));

	public Object getService(String name) {
		return services.get(name);
	}
}
