package DorsaTec;

/** A record that a StreamSink writes whole. */
public interface DataRecord {
}
