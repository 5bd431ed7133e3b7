package german.audio.bible.data;

/**
 * One book of the list: a folder on the content server.
 */
public class DirctData {

	/**
	 * The folder name as the server lists it, such as "1 Mose".
	 */
	private String name;

	public DirctData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
