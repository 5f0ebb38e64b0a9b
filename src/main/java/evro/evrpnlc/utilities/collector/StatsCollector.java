package evro.evrpnlc.utilities.collector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;

/**
 * Writes statistics as rows of a semicolon-separated file, one column per label.
 */
public class StatsCollector {

	/**
	 * A column: its name, the type of its values and an optional number format.
	 */
	public static class Label<T> {
		private final String mName;
		private final Class<T> mType;
		private final DecimalFormat mFormat;

		public Label(String name, Class<T> type) {
			this(name, type, null);
		}

		public Label(String name, Class<T> type, DecimalFormat format) {
			mName = name;
			mType = type;
			mFormat = format;
		}

		/**
		 * @param value a value of the column
		 * @return the value as written in the file
		 */
		String format(Object value) {
			if (value == null) {
				return "";
			}
			return mFormat != null ? mFormat.format(value) : value.toString();
		}
	}

	private final PrintWriter mWriter;
	private final Label<?>[] mLabels;

	/**
	 * @param file the file written
	 * @param autoFlush whether each row is flushed at once
	 * @param append whether rows are added to an existing file
	 * @param labels the columns
	 */
	public StatsCollector(File file, boolean autoFlush, boolean append, Label<?>... labels) {
		mLabels = labels;
		final boolean header = !append || !file.exists() || file.length() == 0;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			mWriter = new PrintWriter(new FileWriter(file, append), autoFlush);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (header) {
			final StringBuilder line = new StringBuilder();
			for (int i = 0; i < labels.length; i++) {
				line.append(i > 0 ? ";" : "").append(labels[i].mName);
			}
			mWriter.println(line);
		}
	}

	/**
	 * Writes one row.
	 * @param stats the values, one per label
	 */
	public void collect(Object... stats) {
		final StringBuilder line = new StringBuilder();
		for (int i = 0; i < stats.length; i++) {
			line.append(i > 0 ? ";" : "").append(mLabels[i].format(stats[i]));
		}
		mWriter.println(line);
	}

	public void flush() {
		mWriter.flush();
	}

	public void close() {
		mWriter.close();
	}
}
