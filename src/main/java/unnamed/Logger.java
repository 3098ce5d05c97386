package unnamed;

/**
 * Logging sink with one method per level; only logError takes a Throwable. How message and args
 * are combined is left to the implementation.
 */
public interface Logger
{
	/**
	 * Log a verbose message.
	 *
	 * @param message Message.
	 * @param args Arguments.
	 */
	void logVerbose(String message, Object... args);


	/**
	 * Log a debug message.
	 *
	 * @param message Message.
	 * @param args Arguments.
	 */
	void logDebug(String message, Object... args);


	/**
	 * Log an information message.
	 *
	 * @param message Message.
	 * @param args Arguments.
	 */
	void logInfo(String message, Object... args);


	/**
	 * Log a warning message.
	 *
	 * @param message Message.
	 * @param args Arguments.
	 */
	void logWarning(String message, Object... args);


	/**
	 * Log an error message.
	 *
	 * @param cause Exception.
	 * @param message Message.
	 * @param args Arguments.
	 */
	void logError(Throwable cause, String message, Object... args);
} // interface
