package unnamed;

/**
 * Facts about the running Java VM.
 */
public final class JvmInfo {

	private JvmInfo() {
	}

	/**
	 * @return {@code true} if the VM runs with 64 bit addresses
	 */
	public static boolean is64Bit() {
		// HotSpot and OpenJ9 name the data model; other VMs are judged by the architecture name.
		final String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return "64".equals(model);
		}
		// The empty default means a missing property gives false and never a null.
		final String arch = System.getProperty("os.arch", "");
		return arch.contains("64");
	}
}
