/*
 * Enumerates the substrings of a source string that lie between characters of a delimiter set,
 * skipping each run of delimiters so no empty tokens come back.
 */
package app.sync;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Tokenizer implements Enumeration {
	private String source;

	private int length;

	private String delimiters;

	private boolean returnDelims;

	private int position = 0;

	private Tokenizer(String source, String delimiters,
			boolean returnDelimiters) {
		this.source = source;
		// A null source throws NullPointerException here.
		this.length = source.length();
		this.delimiters = delimiters;
		this.returnDelims = false;
	}

	public Tokenizer(String source, String delimiters) {
		this(source, delimiters, false);
	}

	private void skipDelimiters() {

		while (!this.returnDelims && this.position < this.length
				&& this.delimiters.indexOf(this.source.charAt(this.position)) >= 0)
			this.position++;
	}

	public boolean hasMoreElements() {
		// Skipping delimiters moves position, but calling this before nextElement does not change
		// which token comes next.
		this.skipDelimiters();
		return this.position < this.length;
	}

	public Object nextElement() {
		this.skipDelimiters();
		if (this.position >= this.length)
			throw new NoSuchElementException();
		int start = this.position;
		// Scans up to the next delimiter; with "," the source "a,,b" yields "a" then "b".
		while (this.position < this.length
				&& this.delimiters.indexOf(this.source.charAt(this.position)) < 0)
			this.position++;
		if (this.returnDelims && start == this.position
				&& this.delimiters.indexOf(this.source.charAt(this.position)) >= 0)
			this.position++;
		return this.source.substring(start, this.position);
	}
}
