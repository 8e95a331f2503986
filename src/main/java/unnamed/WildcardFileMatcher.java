package unnamed;

public class WildcardFileMatcher
	implements FileMatcher
	{
	public WildcardFileMatcher()
		{
		}
	
	static public void register()
		{
		MatcherRegistry.addMatcher(new WildcardFileMatcher());
		}
		
	
	public boolean matches(String name, String patt)
		{
		if (name.equalsIgnoreCase(patt) == true)
			return(true);
			
		//see if it is a wildcard filter for extension
		if (patt.charAt(0) != '*')
			return(false);
			
		//now get the extension
		if (patt.indexOf('.') == -1)
			return(patt.equals("*"));
		String ext =  patt.substring(patt.indexOf('.'));
		
		//a name without an extension cannot match an extension filter
		if (name.indexOf('.') == -1)
			return(false);
		
		//get the extension of the name
		name = name.substring(Math.max(0, name.length() - ext.length()));
		
		if (name.equalsIgnoreCase(ext) == true)
			return(true);
		
		return(false);
		}
	
	}
