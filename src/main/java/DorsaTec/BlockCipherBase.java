package DorsaTec;

/** Base of the block cipher engines. */
public abstract class BlockCipherBase {
}
