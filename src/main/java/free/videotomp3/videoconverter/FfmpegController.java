/*
 * Builds ffmpeg argument lists for each output format and runs them one at a time through `run`.
 * `run` puts the binary path first and appends "-vn -y" and the output path. It starts the process
 * with stderr merged into stdout and hands each output line to the callback. The callback always
 * gets `processNotStartedCheck` first; only if the process started does it then get one `shellOut`
 * per line and a final `processComplete` with the exit value. The public `process` field lets
 * other code destroy the running job, which ends the read loop early.
 */
package free.videotomp3.videoconverter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary that copyAssets writes to the private "users" directory. Each job drops
 * the video stream, overwrites the output, and reports through a Shell.ShellCallback.
 */
public class FfmpegController {
	private final File ffmpegBin;
	/** The running ffmpeg process; the cancel buttons destroy it. */
	public Process process;

	public FfmpegController(Context context) throws FileNotFoundException, IOException {
		ffmpegBin = new File(context.getDir("users", Context.MODE_PRIVATE), "ffmpeg");
		// `setExecutable` returns false when the file is missing or its permission can't change,
		// so the binary must already be copied before this controller is built.
		if (!ffmpegBin.setExecutable(true)) {
			throw new FileNotFoundException(ffmpegBin.getPath());
		}
	}

	/**
	 * mp3 through libmp3lame: "CBR" gives a bitrate such as 192k, "VBR" a LAME quality 0-9. With a
	 * null type the codec is the one the output's extension implies.
	 */
	public void extractAudio(File in, File out, String bitRateType, String bitRate, Shell.ShellCallback callback)
			throws IOException, InterruptedException {
		List<String> args = new ArrayList<String>(Arrays.asList("-i", in.getPath()));
		if (bitRateType != null) {
			// For example, CBR with "192k" adds "-acodec libmp3lame -b:a 192k", while VBR with "4"
			// adds "-acodec libmp3lame -q:a 4".
			args.addAll(Arrays.asList("-acodec", "libmp3lame", bitRateType.equals("CBR") ? "-b:a" : "-q:a", bitRate));
		}
		run(args, out, callback);
	}

	/** wav as 16-bit PCM. */
	public void extractwav(File in, File out, String bitRateType, String bitRate, Shell.ShellCallback callback)
			throws IOException, InterruptedException {
		run(new ArrayList<String>(Arrays.asList("-i", in.getPath(), "-acodec", "pcm_s16le")), out, callback);
	}

	/** m4a, wma and the other formats, by the output's extension. */
	public void extract(File in, File out, String bitRateType, String bitRate, Shell.ShellCallback callback)
			throws IOException, InterruptedException {
		extractAudio(in, out, null, null, callback);
	}

	/** Copies lengthSeconds of the audio from startSeconds on. */
	public void Trim_audio(File in, File out, int startSeconds, int lengthSeconds, Shell.ShellCallback callback)
			throws IOException, InterruptedException {
		// Putting "-ss" before "-i" seeks in the input, and "copy" avoids re-encoding. For
		// example, a start of 10 and a length of 30 keep seconds 10 to 40.
		run(new ArrayList<String>(Arrays.asList("-ss", String.valueOf(startSeconds), "-t", String.valueOf(lengthSeconds),
				"-i", in.getPath(), "-acodec", "copy")), out, callback);
	}

	private void run(List<String> args, File out, Shell.ShellCallback callback) throws IOException, InterruptedException {
		// `run` adds to the list it is given, so callers pass a fresh ArrayList; a bare
		// `Arrays.asList` list is fixed-size and would throw here.
		args.add(0, ffmpegBin.getPath());
		// "-vn" drops any video stream, and "-y" overwrites an existing output without ffmpeg
		// waiting for an answer on stdin.
		args.addAll(Arrays.asList("-vn", "-y", out.getPath()));
		try {
			// Merging stderr into stdout sends ffmpeg's log and progress through the single reader
			// below, and only one pipe needs draining.
			process = new ProcessBuilder(args).redirectErrorStream(true).start();
		} catch (IOException e) {
			// When the process fails to start, the callback gets false and never gets
			// `processComplete`; the `process` field keeps whatever it held before.
			callback.processNotStartedCheck(false);
			return;
		}
		callback.processNotStartedCheck(true);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				callback.shellOut(line);
			}
		} catch (IOException e) {
			// The stream closes under the reader when the process is destroyed.
		}
		// `waitFor` blocks until ffmpeg exits, and the callback receives its exit code.
		callback.processComplete(process.waitFor());
	}
}
