package com.aldadex.general.Comparators;

import java.text.Collator;
import java.util.Locale;

/**
 * Compares texts the way the lists are sorted: letters in Swedish alphabetical order (Å, Ä, Ö after
 * Z) without regard to case, and runs of digits by their value, so "Abstract 2" comes before
 * "Abstract 10" and abstract numbers sort as numbers.
 */
public class StringComparatorHelper {

	private static final Collator collator = Collator.getInstance(new Locale("sv", "SE"));

	static {
		// Primary strength ignores case (and accents that are not letters of their own in Swedish).
		collator.setStrength(Collator.PRIMARY);
	}

	public static synchronized int compare(String lhs, String rhs) {
		int i = 0, j = 0;
		while (i < lhs.length() && j < rhs.length()) {
			boolean lhsDigit = Character.isDigit(lhs.charAt(i));
			boolean rhsDigit = Character.isDigit(rhs.charAt(j));
			int iEnd = chunkEnd(lhs, i, lhsDigit);
			int jEnd = chunkEnd(rhs, j, rhsDigit);
			String lhsChunk = lhs.substring(i, iEnd);
			String rhsChunk = rhs.substring(j, jEnd);

			int result;
			if (lhsDigit && rhsDigit)
				result = compareNumbers(lhsChunk, rhsChunk);
			else
				result = collator.compare(lhsChunk, rhsChunk);
			if (result != 0)
				return result;

			i = iEnd;
			j = jEnd;
		}
		// One text is the start of the other: the shorter comes first.
		int result = (lhs.length() - i) - (rhs.length() - j);
		if (result != 0)
			return result;
		// Texts that only differ in case or accents get a fixed order.
		return lhs.compareTo(rhs);
	}

	/**
	 * End of the run of digits, or of other characters, that starts at start.
	 */
	private static int chunkEnd(String s, int start, boolean digits) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits)
			end++;
		return end;
	}

	/**
	 * Compares two runs of digits by value, of any length; "007" and "7" are equal.
	 */
	private static int compareNumbers(String lhs, String rhs) {
		String a = stripLeadingZeros(lhs);
		String b = stripLeadingZeros(rhs);
		if (a.length() != b.length())
			return a.length() - b.length();
		return a.compareTo(b);
	}

	private static String stripLeadingZeros(String s) {
		int k = 0;
		while (k < s.length() - 1 && s.charAt(k) == '0')
			k++;
		return s.substring(k);
	}
}
