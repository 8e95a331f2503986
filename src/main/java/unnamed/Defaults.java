package unnamed;

/** Choices offered on the sign-up pages. */
public class Defaults {
	private static final String[] COUNTRIES = {"United States", "Canada", "United Kingdom", "Germany", "France", "Japan", "China", "Other"};

	public static String[] getCountryOptions() {
		return COUNTRIES;
	}
}
