package DorsaTec;

/**
 * The program's name, as messages give it.
 */
public final class ProductInfo {
	public static String name = "Back end";

	private ProductInfo() {
	}
}
