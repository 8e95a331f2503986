package unnamed;

/** Column names of the optional profile fields of a user item, in the order the pages use. */
public class Constants {
	public static final String[] PROFILE_FIELDS = {
		"numcomputer", "occupation", "companytype", "numemplocal", "numemptotal", "agegroup", "gender", "country", "zipcode", "media"
	};
}
