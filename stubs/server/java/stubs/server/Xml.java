// Stand-in backend: compact XML writer for the answers (root <data>, child elements only).
package stubs.server;

final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");

	Xml open(String name) {
		sb.append('<').append(name).append('>');
		return this;
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	/** A value element; null or empty values are left out (never an empty element). */
	Xml el(String name, Object value) {
		if (value == null) {
			return this;
		}
		String s = String.valueOf(value);
		if (s.isEmpty()) {
			return this;
		}
		open(name);
		escape(s);
		return close(name);
	}

	/** An empty list wrapper. */
	Xml empty(String name) {
		sb.append('<').append(name).append("/>");
		return this;
	}

	private void escape(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
				// not allowed in XML 1.0
			} else {
				sb.append(c);
			}
		}
	}

	String done() {
		return sb.append("</data>").toString();
	}

	/** The error form: code and error, then the endpoint's list wrappers, empty. */
	static String error(int code, String message, String... wrappers) {
		Xml x = new Xml().el("code", code).el("error", message);
		for (String w : wrappers) {
			x.empty(w);
		}
		return x.done();
	}
}
