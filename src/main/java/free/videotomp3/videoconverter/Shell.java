/*
 * Serves only as the enclosing type of ShellCallback, which FfmpegController calls in the order
 * started-check, then output lines, then exit value.
 */
package free.videotomp3.videoconverter;

public class Shell {
	/**
	 * Receives a process's output lines, its exit value, and whether it started.
	 */
	public interface ShellCallback {
		public void shellOut(String msg);

		public void processComplete(int exitValue);

		public void processNotStartedCheck(boolean started);
	}
}
