package tv.tz.tools;

import java.util.regex.Pattern;

public class RegexTools {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * True for a plain address of the form name@domain.tld, e.g. "user.name@mail.example.ru".
	 */
	public static boolean isEmailCorrect(String email) {
		return EMAIL.matcher(email).matches();
	}
}
