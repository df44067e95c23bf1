package com.oblalia.libraries;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class Regex {
	public static boolean emailValidator(String email) {
		final String EMAIL_PATTERN = ".+@.+\\.[a-z]+";
		return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();

	}
	
	// Transform the word into singular or plurial based on the number
	public static String wordSgPl(int n, String word) {
		String result;
		
		// Only counts above 1 take the plural, so "0 pt", "1 pt", "2 pts".
		if(n > 1) {
			result = String.valueOf(n) + " " + word+"s";
		}
		else {
			result = String.valueOf(n) + " " + word;
		}
		return result;
	}
	
	// Cut the text to the given length and append "..." if it is longer
	public static String subWords(int wordLength, String text) {
		String result;
		// Cuts by characters, so the result can reach wordLength plus 3. Null text throws.
		if(text.length() > wordLength) {
			result = text.substring(0, wordLength) + "...";
		}else {
			result = text;
		}
		
		return result;
	}
	
	public static String replaceWord(String text) {
		return text.replaceAll("#newline", "\n");
	}
	
	/**
	 * Integer division truncates; a zero denom gives 0.
	 */
	public static int convertPourcent(int num, int denom) {
		return denom == 0 ? 0 : (num*100)/denom; 
	}
	
	public static double roundKm(double num) {
		return Math.round(num * 100.0) / 100.0;
	}
	
	public static int roundM(double num) {
		return (int) Math.round( num );
	}
	
	public static int kmToM(double num) {
		return (int) Math.round(num*1000);
	}
	
	public static double mToKm(double num) {
		// Rounds to tens of meters, then divides by 100 for km with two decimals: 1234 gives 123,
		// then 1.23.
		return Math.round(num/10) / 100.0;
	}
	
	public static String removeAccent(String str) {
		if (str == null)
			  return null;
		// NFD splits accents from their letters so they can be removed, e.g. " Élan" gives "elan".
		// Lowercasing uses the default locale.
		String result = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

		return result.trim().toLowerCase();
	}
}
