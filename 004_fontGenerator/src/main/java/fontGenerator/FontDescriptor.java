package fontGenerator;

/**
 * One font description: the line {@code path[:ranges[:bpp]]} split on ':', where it comes from, and the sources the
 * font is looked up in.
 */
public class FontDescriptor {
	private final DescriptorContext context;
	private final FontSource[] sources;
	private final String[] arguments;
	private final ErrorContext[] errorContexts;

	public FontDescriptor(DescriptorContext context, FontSource[] sources, String[] arguments) {
		this.context = context;
		this.sources = sources;
		this.arguments = arguments;
		// one context per argument, the last one for the arguments beyond the third
		this.errorContexts = new ErrorContext[4];
		for (int i = 0; i < 4; i++) {
			this.errorContexts[i] = new FontGeneratorError(i < arguments.length ? arguments[i] : "");
		}
	}

	public DescriptorContext getContext() {
		return context;
	}

	public FontSource[] getSources() {
		return sources;
	}

	public String[] getArguments() {
		return arguments;
	}

	public ErrorContext[] getErrorContexts() {
		return errorContexts;
	}
}
