package DorsaTec;

/**
 * The header part of a CompositeRecord, a SEQUENCE kept as its content octets.
 */
public class RecordHeader extends RawElement {
	public RecordHeader() {
		super(0x30);
	}
}
