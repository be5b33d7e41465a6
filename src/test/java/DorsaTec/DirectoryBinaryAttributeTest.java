package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DirectoryBinaryAttributeTest {
	@Test
	void valuesPassUnchangedWithoutSchema() {
		byte[] bytes = { 1, 2, 0, 0 };
		assertArrayEquals(bytes, new DirectoryBinaryAttribute("objectSid", bytes, 0).getEncodedValue());
	}
}
