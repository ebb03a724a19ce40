package fontGenerator;

/** Where a font description comes from: a list file and a line. */
public class DescriptorContext {
	public final String file;
	public final int line;

	public DescriptorContext(String file, int line) {
		this.file = file;
		this.line = line;
	}
}
