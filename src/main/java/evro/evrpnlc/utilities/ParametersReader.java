package evro.evrpnlc.utilities;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a parameters file {@code <parameters><NAME>value</NAME>...</parameters>}, given as a file path
 * or a classpath resource; until a file is given, the default resource is read.
 */
public class ParametersReader {

	private final String mDefaultResource;
	private Map<String, String> mValues = null;

	/**
	 * @param defaultResource the classpath resource read when no file was given
	 */
	public ParametersReader(String defaultResource) {
		mDefaultResource = defaultResource;
	}

	/**
	 * Reads the parameters of a file, or of a classpath resource when no such file exists.
	 */
	public void initialize(String path) {
		try {
			final Document document;
			if (new File(path).isFile()) {
				document = new SAXBuilder().build(new File(path));
			} else {
				try (InputStream in = ParametersReader.class.getResourceAsStream(path)) {
					if (in == null) {
						throw new IllegalArgumentException("No parameters file " + path);
					}
					document = new SAXBuilder().build(in);
				}
			}
			final Map<String, String> values = new HashMap<>();
			for (Element e : document.getRootElement().getChildren()) {
				values.put(e.getName(), e.getTextTrim());
			}
			mValues = values;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the parameters file " + path, e);
		}
	}

	/**
	 * @return the value of a parameter, converted to its type
	 */
	public <T> T get(String name, Class<T> type) {
		if (mValues == null) {
			initialize(mDefaultResource);
		}
		final String value = mValues.get(name);
		if (value == null) {
			throw new IllegalArgumentException("Parameter " + name + " is missing");
		}
		if (type == Integer.class) {
			return type.cast(Integer.valueOf(value));
		} else if (type == Double.class) {
			return type.cast(Double.valueOf(value));
		} else if (type == Boolean.class) {
			return type.cast(Boolean.valueOf(value));
		}
		return type.cast(value);
	}
}
