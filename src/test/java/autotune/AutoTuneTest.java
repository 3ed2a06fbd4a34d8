package autotune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the program on WAV files of harmonic tones, with and without the stand-in keyboard.
 */
class AutoTuneTest {

	@TempDir
	Path dir;

	/**
	 * A tone with five harmonics at SAMPLE_RATE.
	 */
	static double[] tone(double frequency, int length) {
		double[] samples = new double[length];
		for (int i = 0; i < length; i++) {
			for (int h = 1; h <= 5; h++) {
				samples[i] += Math.sin(2 * Math.PI * frequency * h * i / AutoTune.SAMPLE_RATE) / h / 4;
			}
		}
		return samples;
	}

	/**
	 * Writes one second of a tone as a 16-bit mono WAV file.
	 */
	private File wav(double frequency) throws IOException {
		double[] samples = tone(frequency, AutoTune.SAMPLE_RATE);
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			short sample = (short) (samples[i] * 32767);
			bytes[2 * i] = (byte) sample;
			bytes[2 * i + 1] = (byte) (sample >> 8);
		}
		AudioFormat format = new AudioFormat(AutoTune.SAMPLE_RATE, 16, 1, true, false);
		File file = this.dir.resolve(frequency + ".wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, samples.length), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/**
	 * Runs AutoTune.main and returns the lines it prints, one per frame, the last one of time.
	 */
	private static List<String> run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AutoTune.main(args);
		} finally {
			System.setOut(out);
		}
		List<String> lines = printed.toString().lines().toList();
		assertTrue(lines.get(lines.size() - 1).startsWith("time spent in detection: "));
		return lines;
	}

	/**
	 * Asserts that every frame line of one second of sound shows the pitch.
	 */
	private static void assertFrames(List<String> frames, String pitch) {
		assertEquals((AutoTune.SAMPLE_RATE - AutoTune.WINDOW_SIZE) / (AutoTune.WINDOW_SIZE / 2) + 1, frames.size());
		for (String frame : frames) {
			assertTrue(frame.matches("\\d+\\.\\d{3} s\t" + pitch + " Hz.*"), frame);
		}
	}

	@Test
	void printsThePitchOfEachFrameWithoutKeyboard() throws IOException {
		List<String> lines = run(wav(441).getPath());
		assertEquals("no MIDI input: tracking pitch only", lines.get(0));
		// 441 Hz repeats every 100 samples, so the autocorrelation peaks at that exact lag
		assertFrames(lines.subList(1, lines.size() - 1), "441\\.0");
	}

	@Test
	void voiceFileModeKeepsToTheVocalRange() throws IOException {
		List<String> lines = run(wav(220).getPath(), "-voice");
		assertFrames(lines.subList(1, lines.size() - 1), "220\\.5");
		// the default algorithm gives 700 Hz here
		lines = run(wav(700).getPath(), "-voice");
		for (String frame : lines.subList(1, lines.size() - 1)) {
			assertTrue(Double.parseDouble(frame.split("\t| ")[2]) < PitchDetector.TOP_VOCAL_RANGE, frame);
		}
	}

	@Test
	void showsTheKeysHeldOnEachFrame() throws IOException {
		System.setProperty("keyboard.file", "stubs/keys.mid");
		try {
			List<String> lines = run(wav(220).getPath(), "HPS_CEP", "-debug");
			// -debug prints the eight messages of the file, three lines each
			assertEquals("MSG 1, MIDI: 60", lines.get(4));
			List<String> frames = lines.subList(24, lines.size() - 1);
			// HPS_CEP gives the nearest spectrum bin: bin 5
			assertFrames(frames, "215\\.0");
			// the file leaves keys 60 and 72 held with the wheel half a step up
			for (String frame : frames) {
				assertTrue(frame.contains(String.valueOf(440 * Math.pow(2, (60 + 0.5 - 69) / 12))), frame);
				assertTrue(frame.contains(String.valueOf(440 * Math.pow(2, (72 + 0.5 - 69) / 12))), frame);
			}
		} finally {
			System.clearProperty("keyboard.file");
			AutoTune.debug = false;
		}
	}

	@ParameterizedTest
	@CsvSource({
		"'', usage: ",
		"tone.wav BOGUS, usage: ",
		"missing.wav, cannot read sound file missing.wav: ",
		"pom.xml, cannot read sound file pom.xml: "
	})
	void mistakesPrintOneLineAndFail(String args, String message) throws Exception {
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "autotune.AutoTune"));
		if (!args.isEmpty()) {
			command.addAll(List.of(args.split(" ")));
		}
		Process process = new ProcessBuilder(command).start();
		List<String> errors = new String(process.getErrorStream().readAllBytes()).lines().toList();
		assertEquals(1, process.waitFor());
		assertEquals(1, errors.size(), errors.toString());
		assertTrue(errors.get(0).startsWith(message), errors.get(0));
	}
}
