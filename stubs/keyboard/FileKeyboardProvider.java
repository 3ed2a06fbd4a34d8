/*
 * Stand-in for a MIDI keyboard, for machines with no MIDI device; it is built with the tests and
 * never with the program. When the system property keyboard.file names a standard MIDI file, it
 * offers one input device whose transmitter sends its receiver every event of that file, in order,
 * as if those keys had just been played. With the property unset it offers no device.
 */
package keyboard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Offers the keyboard that plays the file named by the system property keyboard.file.
 */
public class FileKeyboardProvider extends MidiDeviceProvider {

	private static final MidiDevice.Info INFO = new MidiDevice.Info("File keyboard", "autotune stubs", "plays a MIDI file as key presses", "1.0") {};

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		if (System.getProperty("keyboard.file") == null) {
			return new MidiDevice.Info[0];
		}
		return new MidiDevice.Info[] {INFO};
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		if (!isDeviceSupported(info)) {
			throw new IllegalArgumentException("no such device: " + info);
		}
		return new FileKeyboard(new File(System.getProperty("keyboard.file")));
	}

	/**
	 * An input device with one transmitter and no receivers.
	 */
	private static class FileKeyboard implements MidiDevice, Transmitter {

		private File file;
		private Receiver receiver;
		private boolean open;

		public FileKeyboard(File file) {
			this.file = file;
		}

		/**
		 * Sends the receiver every event of the file, ordered by tick.
		 */
		@Override
		public void setReceiver(Receiver receiver) {
			this.receiver = receiver;
			if (receiver == null) {
				return;
			}
			List<MidiEvent> events = new ArrayList<MidiEvent>();
			try {
				for (Track track : MidiSystem.getSequence(this.file).getTracks()) {
					for (int i = 0; i < track.size(); i++) {
						events.add(track.get(i));
					}
				}
			} catch (InvalidMidiDataException | IOException e) {
				throw new IllegalStateException("cannot play " + this.file, e);
			}
			events.sort(Comparator.comparingLong(MidiEvent::getTick));
			for (MidiEvent event : events) {
				receiver.send(event.getMessage(), -1);
			}
		}

		@Override
		public Receiver getReceiver() {
			return this.receiver;
		}

		@Override
		public MidiDevice.Info getDeviceInfo() {
			return INFO;
		}

		@Override
		public void open() {
			this.open = true;
		}

		@Override
		public void close() {
			this.open = false;
		}

		@Override
		public boolean isOpen() {
			return this.open;
		}

		@Override
		public long getMicrosecondPosition() {
			return -1;
		}

		@Override
		public int getMaxReceivers() {
			return 0;
		}

		@Override
		public int getMaxTransmitters() {
			return 1;
		}

		@Override
		public Transmitter getTransmitter() {
			return this;
		}

		@Override
		public List<Transmitter> getTransmitters() {
			return List.of(this);
		}

		@Override
		public List<Receiver> getReceivers() {
			return List.of();
		}
	}
}
