package DorsaTec;

/** The name of the algorithm a transform uses, such as "AES256" or "3DES". */
public class AlgorithmName {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
