package unnamed;

/**
 * Every check compares the alliance name exactly and case-sensitively. If getAlliance returns
 * null, these calls throw.
 */
public class FeatureGate
{
    public static boolean isNas()
    {
        return UiTheme.getAlliance().equals("AWDNAS");
    }

    public static boolean isNasDasOrOffice()
    {
        String allianceName = UiTheme.getAlliance();
        return allianceName.equals("AWDNAS") || allianceName.equals("AWDDAS") || allianceName.equals("AWDMBOFFICE");
    }

    public static boolean isNasOfficeOrPp3()
    {
        String allianceName = UiTheme.getAlliance();
        return allianceName.equals("AWDNAS") || allianceName.equals("AWDMBOFFICE") || allianceName.equals("AWDPP3");
    }

    /** The NAS features (NAS search and naming, NAS pricing) belong to the NAS alliance. */
    public static boolean isEnabled()
    {
        return isNas();
    }

    /** The trial and limited-account notice (TrialExpiredFrame) is for the alliances it has texts for. */
    public static boolean shouldShowBonusFrame()
    {
        return isNasOfficeOrPp3();
    }
}
