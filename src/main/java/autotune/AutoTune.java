package autotune;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.midi.MidiUnavailableException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Starts the program: prints the pitch of each frame of a sound file beside the pitches of the
 * notes held on the MIDI keyboard.
 */
public class AutoTune {

	// samples per second the sound file is read at
	public static final int SAMPLE_RATE = 44100;
	// samples in one frame
	public static final int WINDOW_SIZE = 1024;
	// set by -debug: MidiListener prints each message it gets
	public static boolean debug = false;

	private static final String USAGE = "usage: AutoTune <sound file> [algorithm] [-voice] [-debug]";

	/**
	 * Reads the sound file and prints, for each frame, its time in seconds, its pitch in Hz and the
	 * pitches of the notes held, then the time spent in detection.
	 * 
	 * @param args The sound file, then an optional Algorithm name, -voice and -debug.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			exit(USAGE);
		}
		PitchDetector detector = new PitchDetector();
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("-voice")) {
				detector.isVoiceFile = true;
			}
			else if (args[i].equals("-debug")) {
				debug = true;
			}
			else {
				try {
					detector.algorithm = Algorithm.valueOf(args[i]);
				} catch (IllegalArgumentException e) {
					exit(USAGE);
				}
			}
		}

		// the file converted to SAMPLE_RATE mono 16-bit signed little-endian
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		byte[] bytes = null;
		try (AudioInputStream in = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(args[0])))) {
			bytes = in.readAllBytes();
		} catch (UnsupportedAudioFileException | IOException e) {
			exit("cannot read sound file " + args[0] + ": " + e.getMessage());
		}
		double[] samples = new double[bytes.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((bytes[2 * i + 1] << 8) | (bytes[2 * i] & 0xff)) / 32768.0;
		}

		MidiListener listener = null;
		try {
			listener = new MidiListener();
		} catch (MidiUnavailableException e) {
			System.out.println("no MIDI input: tracking pitch only");
		}
		// frames overlap by half, as pitchDetect advances currentTime by half a window
		for (int start = 0; start + WINDOW_SIZE <= samples.length; start += WINDOW_SIZE / 2) {
			double pitch = detector.pitchDetect(new SignalSpectrum(Arrays.copyOfRange(samples, start, start + WINDOW_SIZE)));
			String line = String.format("%.3f s\t%.1f Hz", detector.currentTime, pitch);
			if (listener != null) {
				line += "\tkeys: " + listener.getPitches();
			}
			System.out.println(line);
		}
		System.out.println("time spent in detection: " + detector.totalTimeSpent + " ms");
		if (listener != null) {
			listener.close();
		}
	}

	/**
	 * Prints a message and ends the program with a failure status.
	 */
	private static void exit(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
