/*
 * Maps a pricing level number either to a modal PricingDialog or, for levels without a dialog, to
 * opening the general pricing page through the application user's openURL.
 */
package unnamed;

import java.awt.Frame;

import lorlelin.webTop.client.apps.TheApp;

public class PricingLinks {

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;

    /**
     * On each call the user id is encrypted, hex-encoded and substituted into the annual pricing
     * template.
     */
    public static String annualPricingUrl( ) {
        String encString = "";
        String pricingUrl = URLManager.substituteInUrl(
                "URL_PRICING_ANNUAL", "%%encryptedUserItemID%%",
                PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId())));
        return pricingUrl;
    }

    public static String generalPricingUrl( ) {
        String encString = "";
        String pricingUrl = URLManager.substituteInUrl(
                "URL_PRICING_GENERAL", "%%encryptedUserItemID%%",
                PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId())));
        return pricingUrl;
    }


    /**
     * Levels map to modes out of order: LEVEL_TWO gives mode 2, LEVEL_THREE gives mode 1, and
     * LEVEL_FOUR and LEVEL_FIVE give upsell modes 5 and 6; each dialog shows itself in its
     * constructor.
     */
    public static void showPricing(int levelNo) {
        Frame myParentFrame = TheApp.getTheAppUser().getTopLevelFrame();

        switch (levelNo) {
            case LEVEL_TWO:
                PricingDialog pricingDialogLevelTwo = new PricingDialog(
                        myParentFrame, 2);
                break;
            case LEVEL_THREE:
                PricingDialog pricingDialogLevelThree = new PricingDialog(
                        myParentFrame, 1);
                break;
            case LEVEL_FOUR:
                PricingDialog pricingDialogUpsell = new PricingDialog(
                        myParentFrame, PricingDialog.MODE_FIVE);
                break;
            case LEVEL_FIVE:
                PricingDialog pricingDialogMoreBandwidth = new PricingDialog(
                        myParentFrame, PricingDialog.MODE_SIX);
                break;
            // LEVEL_ONE and any level not listed open the general pricing page without a dialog.
            default:
                TheApp.getTheAppUser().openURL(generalPricingUrl( ), true);
                break;
        }
    }
}
