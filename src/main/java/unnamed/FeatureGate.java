package unnamed;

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
}
