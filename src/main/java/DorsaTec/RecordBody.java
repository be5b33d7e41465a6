package DorsaTec;

/**
 * The body part of a CompositeRecord, a SEQUENCE kept as its content octets.
 */
public class RecordBody extends RawElement {
	public RecordBody() {
		super(0x30);
	}
}
