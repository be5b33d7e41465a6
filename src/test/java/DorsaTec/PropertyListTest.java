/*
 * Tests that PropertyList reads the property children of the FlatDocument element the cursor is
 * on. The test also checks that the cursor's position is left unchanged after the read and after a
 * failed move.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PropertyListTest {
	@Test
	void readsPropertiesAndNestedTypesAndRestoresTheCursor() throws Exception {
		FlatDocument doc = new FlatDocument("<Schema><ComplexType Name=\"Address\"><Property Name=\"City\" Type=\"Edm.String\"/></ComplexType>"
				+ "<EntityType Name=\"Other\"/><EntityType Name=\"Contact\"><Property Name=\"Id\" Type=\"Edm.Int64\" Nullable=\"false\"/>"
				+ "<Property Name=\"Home\" Type=\"NS.Address\"/><Skip/><Property Name=\"Email\" Type=\"Edm.String\"/></EntityType></Schema>");
		// Indexes are 1-based, so EntityType[2] is "Contact"; the "Other" entity before it must
		// not be read.
		doc.moveTo("/Schema/EntityType[2]");
		// The Skip element is ignored, so only Id, Home and Email count as properties; Home refers
		// to the complex type Address.
		PropertyList list = new PropertyList("Contact", doc, 1);
		// Reading the list must leave the cursor on the element it started from.
		assertEquals("/Schema[1]/EntityType[2]", doc.getCurrentPath());
		assertEquals(3, list.getProperties().size());
		Property id = (Property)list.getProperties().get(0);
		assertEquals("Id", id.getName());
		// A move to a missing element returns false and does not move the cursor.
		assertFalse(doc.tryMoveTo("/Schema/EntityType[3]"));
		assertEquals("/Schema[1]/EntityType[2]", doc.getCurrentPath());
	}
}
