/*
 * Builds the checkout redirect for a purchase request. doGet finds a user item id, either from the
 * session or from an encrypted hex request parameter, and looks up its alliance id. It then either
 * redirects to that alliance's pricing page or assembles a cart URL. The cart URL is first written
 * with '^', '!' and '@' in place of '?', '&' and '=', and in that form it can be handed to the
 * buy-login redirect. buildFinalUrl then converts the markers, fills in the back link and renames
 * the coupon parameter. getBackLinkUrl and encodeAllianceId both resolve an alliance id to a
 * pricing page through the static pricingUrls table, which is filled once when the class loads.
 */
package unnamed;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET and POST run the same flow, and no per-request state is kept in fields; the only shared
 * state is the static pricingUrls table.
 */
public class Element5EntryServlet extends HttpServlet {

    public static final String PARAM_PRODUCT_ID = "productid";
    public static final String PARAM_QUICK_BUY = "quickbuy";

    public static final String PARAM_CURRENCIES = "currencies";
    public static final String COUPON_ONE = "COUPON1";
    public static final String COUPON_TWO = "COUPON2";
    public static final String PARAM_HADDITIONAL2_UPPER = "HADDITIONAL2";
    public static final String PARAM_HADDITIONAL2 = "hadditional2"; //encrypted text userItemId
    public static final String PARAM_HADDITIONAL2_FC = "hadditional2fc"; //encrypted text userItemId
    public static final String PARAM_EUPMP = "EUPMP";
    public static final String PARAM_AWD_NAS_PROMO = "AWDNASP"; ////NAS promo
    public static final String PARAM_AWD_MBO_PROMO = "AWDMBOP"; ////MBO promo
    public static final String PARAM_AWD_PP3_PROMO = "AWDPP3P"; ////PP3 promo
    public static final String PARAM_STYLE_FROM = "stylefrom";
    public static final String PARAM_AFFILIATE_ID = "affiliateid";
    public static final String PARAM_AFFILIATE = "affiliate";
    public static final String PARAM_BACKLINK = "backlink";

    //element5 productname
    public static final String PRODUCT_MIONET_ANNUAL = "MioNet Annual Subscription";
    public static final String PRODUCT_AWD_ANNUAL = "WD Anywhere Access Upgrade, Annual Subscription";
    public static final String PRODUCT_AWD_MONTHLY = "WD Anywhere Access Upgrade, Monthly Subscription";

    //element5 ProductID
    public static final String PRODUCT_ID_1 = "300026091";
    public static final String PRODUCT_ID_2 = "300026092";
    public static final String PRODUCT_ID_3 = "300147771";
    public static final String PRODUCT_ID_4 = "300147772";
    public static final String PRODUCT_ID_5 = "300151644";
    public static final String PRODUCT_ID_6 = "300174801";
    public static final String PRODUCT_ID_7 = "300174802";
    public static final String PRODUCT_ID_8 = "300136252";
    public static final String PRODUCT_ID_9 = "300136253";
    public static final String PRODUCT_ID_10 = "300174804";
    public static final String PRODUCT_ID_11 = "300174807";
    public static final String PRODUCT_ID_12 = "300026091";

    //set default currencies
    public static final String DEFAULT_CURRENCIES = "USD,EUR,GBP";
    public static final String ELEMENT5_CART_URL = "https://sshop.element5.com/esales/cart.html";

    //Alliance Ids
    public static final String ALLIANCE_AP = "AP";
    public static final String ALLIANCE_AP2 = "AP2";
    public static final String ALLIANCE_APW = "APW";
    public static final String ALLIANCE_AWD_NAS = "AWDNAS";
    public static final String ALLIANCE_AWD_DAS = "AWDDAS";
    public static final String ALLIANCE_AWD_MBO = "AWDMBOFFICE";
    public static final String ALLIANCE_AWD_PP3 = "AWDPP3";
    public static final String ALLIANCE_PHILIPS2 = "Philips2";
    public static final String ALLIANCE_MIONET_SPECIAL = "MionetSpecial";

    public static final String DEFAULT_ACCOUNT_ID = "200049383";
    /**
     * Written as the backlink value when no user item id is known; buildFinalUrl swaps every
     * occurrence for the URL-encoded pricing page of the alliance.
     */
    public static final String BACK_LINK_PLACEHOLDER = "[BACK_LINK]";

    public static final String SOURCE_BLS = "bls";
    public static final String SOURCE_CLT = "clt";
    public static final String SOURCE_WEB = "web";
    public static final String SOURCE_EML = "eml";
    public static final String SOURCE_ALT = "alt";

    /**
     * Maps alliance id to pricing page URL, and alliances absent from it fall back to the default
     * page in getBackLinkUrl. As a static Hashtable it is shared by every request and thread, and
     * Hashtable synchronizes each call.
     */
    public static Hashtable pricingUrls = new Hashtable();

    static {
        // Runs once at class load, so the base URLs from ServletProperties are read then and not
        // per request. AP, AP2 and APW share one page; the other three alliances use paths under
        // the server URL.
        pricingUrls.put(ALLIANCE_AP, ServletProperties.getMioNetUrl() + "/products/philipsPricing.jsp");
        pricingUrls.put(ALLIANCE_AP2, ServletProperties.getMioNetUrl() + "/products/philipsPricing.jsp");
        pricingUrls.put(ALLIANCE_APW, ServletProperties.getMioNetUrl() + "/products/philipsPricing.jsp");
        pricingUrls.put(ALLIANCE_AWD_MBO, ServletProperties.getServerUrl() + "get/awdMBOPricing.jsp");
        pricingUrls.put(ALLIANCE_AWD_NAS, ServletProperties.getServerUrl() + "get/awdNasPricing.jsp");
        pricingUrls.put(ALLIANCE_AWD_PP3, ServletProperties.getServerUrl() + "get/awdPP3Pricing.jsp");
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST requests go through the same flow, so parameters may arrive either way.
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println("***Enter Element5Entry.java*** ");

        SessionManager session = new SessionManager(request);
        // Recorded before any redirect decision, so clicks that end in a pricing-page redirect are
        // counted too.
        MessageDeliveryManager.recordMarketingClick(request);
        String productId = RequestParams.getParameterString(PARAM_PRODUCT_ID, PRODUCT_ID_6, request);
        String quickBuy = RequestParams.getParameterString(PARAM_QUICK_BUY, "", request);
        String currencies = RequestParams.getParameterString(PARAM_CURRENCIES, DEFAULT_CURRENCIES, request);
        String coupon1 = RequestParams.getParameterString(COUPON_ONE, "", request);
        String coupon2 = RequestParams.getParameterString(COUPON_TWO, "", request);
        String encryptedUserItemIdTmpFc = RequestParams.getParameterString(PARAM_HADDITIONAL2_FC, "", request);
        String encryptedUserItemIdTmp = RequestParams.getParameterString(PARAM_HADDITIONAL2, "", request);
        String eupParam = RequestParams.getParameterString(PARAM_EUPMP, "", request);
        String awdNasParam = RequestParams.getParameterString(PARAM_AWD_NAS_PROMO, "", request);
        String awdMboParam = RequestParams.getParameterString(PARAM_AWD_MBO_PROMO, "", request);
        String awdPp3Param = RequestParams.getParameterString(PARAM_AWD_PP3_PROMO, "", request);
        // The source tag is read from the parameter named bls and later joined to the alliance id
        // in the affiliate value; for example, alliance AWDNAS with bls=eml gives
        // affiliate@AWDNAS_eml.
        String sourceParam = RequestParams.getParameterString(SOURCE_BLS, "", request);

        String styleFrom = null;
        String affiliateId = null;
        String affiliate = null;
        String backLink = RequestParams.getParameterString(PARAM_BACKLINK, "", request);
        Hashtable params = null;
        //set userItemId=-1 or get userItemId from current session firstly
        int userItemId = -1; //init userItemID
        // -1 means no user item id; the session value replaces the initial -1 and may itself be
        // -1.
        userItemId = session.getUserItemId();
        System.out.println("***userId: " + encryptedUserItemIdTmpFc
                + " userIdFromPricing: " + encryptedUserItemIdTmp
                + " useritemId from session: " + userItemId
                + " encrypted useritemID from session: " + PropertyFile.toHex(PropertyFile.encryptInt(session.getUserItemId())));

        boolean needRedirect = false;
        // A1 is the alliance id when no user item id is known; it has no entry in pricingUrls, so
        // it resolves to the default pricing page.
        String allianceId = "A1";
        currencies = "USD,EUR,GBP,RMB,JPY,KPW";
        //check session does userid exist
        if (userItemId != -1) {
            allianceId = UserItemQueries.getAllianceId(userItemId);
        }
        // Case 1 covers requests without an encrypted id. A session user whose alliance has its
        // own pricing page is sent there, unless the request carries that alliance's promo
        // parameter, which lets it continue to the cart.
        if (StringUtil.isBlank(encryptedUserItemIdTmpFc) && StringUtil.isBlank(encryptedUserItemIdTmp)) {
            //no encrypted userItemId in the request
            if (userItemId != -1) {
                //1 userId exist at current session
                allianceId = UserItemQueries.getAllianceId(userItemId);     //need to redirect to mionet app

                System.out.println("***allianceId: " + allianceId);
                // AP and AP2 are gated on the EUPMP parameter, while APW has no branch here and
                // continues to the cart. The redirect carries the user item id, encrypted and hex
                // encoded, in hadditional2.
                if ((allianceId.equals(ALLIANCE_AP) || allianceId.equals(ALLIANCE_AP2)) && StringUtil.isBlank(eupParam)) {
                    response.sendRedirect(encodeAllianceId(allianceId) + "?hadditional2=" + PropertyFile.toHex(PropertyFile.encryptInt(userItemId)));
                    return;
                } else if (allianceId.equals(ALLIANCE_AWD_NAS) && StringUtil.isBlank(awdNasParam) || allianceId.equals(ALLIANCE_AWD_MBO) && StringUtil.isBlank(awdMboParam)
                        || allianceId.equals(ALLIANCE_AWD_PP3) && StringUtil.isBlank(awdPp3Param)) {
                    response.sendRedirect(encodeAllianceId(allianceId) + "?hadditional2=" + PropertyFile.toHex(PropertyFile.encryptInt(userItemId)));
                    return;
                }
            }
        } else {
            //2 userItemID come from outside source and set the session user object

            userItemId = PropertyFile.decryptInt(PropertyFile.fromHex((!StringUtil.isBlank(encryptedUserItemIdTmpFc)) ? encryptedUserItemIdTmpFc : encryptedUserItemIdTmp));
            // hadditional2fc wins over hadditional2 when both are present. The decrypted id is
            // checked against -1 and then against a stored username before it is used to log in.
            if (userItemId != -1) {
                String username = UserItemQueries.getUsername(userItemId);
                if (username != null) { // check userItemID is valid
                    // Marks that the user was just logged in from the request id, which later
                    // skips the buy-login redirect.
                    needRedirect = true;
                    String password = UserItemQueries.getPassword(userItemId);
                    // Logs the session in with the stored username and password of that user item
                    // id, before any redirect below.
                    session.login(username, password);
                    allianceId = UserItemQueries.getAllianceId(userItemId);

                    // Same promo gate as in case 1 for the three alliances with their own pricing
                    // pages, now after login; AP and AP2 are not redirected in this case.
                    if (allianceId.equals(ALLIANCE_AWD_NAS) && StringUtil.isBlank(awdNasParam) || allianceId.equals(ALLIANCE_AWD_MBO) && StringUtil.isBlank(awdMboParam)
                            || allianceId.equals(ALLIANCE_AWD_PP3) && StringUtil.isBlank(awdPp3Param)) {
                        response.sendRedirect(encodeAllianceId(allianceId) + "?hadditional2=" + PropertyFile.toHex(PropertyFile.encryptInt(userItemId)));
                        return;
                    }

                    // When productId is the default PRODUCT_ID_6 value, AP and AP2 users get
                    // PRODUCT_ID_4 and AWDNAS users get PRODUCT_ID_10; other alliances keep the
                    // default.
                    if (!StringUtil.isBlank(allianceId) && productId == PRODUCT_ID_6) {
                        //set default product
                        if (allianceId.equals(ALLIANCE_AP) || allianceId.equals(ALLIANCE_AP2)) {
                            productId = PRODUCT_ID_4;
                        } else if (allianceId.equals(ALLIANCE_AWD_NAS)) {
                            productId = PRODUCT_ID_10;
                        }
                    }
                }
            }
        }
        // Affiliate takes the alliance id as resolved above.
        affiliate = allianceId;

        //Set currency according to the alliance id
        if (!StringUtil.isBlank(allianceId)) {
            // AP and AP2 get a euro-first currency list; every other alliance keeps the list set
            // above.
            if (allianceId.equals(ALLIANCE_AP) || allianceId.equals(ALLIANCE_AP2)) {
                currencies = "EUR,GBP,USD";
            }
        }

        //set product id and style for special products
        if (productId.equals(PRODUCT_ID_1)) {
            // PRODUCT_ID_1, and PRODUCT_ID_12, which holds the same string, are sent to the cart
            // as PRODUCT_ID_3.
            productId = PRODUCT_ID_3;
        } else if (productId.equals(PRODUCT_ID_8) || productId.equals(PRODUCT_ID_9) || productId.equals(PRODUCT_ID_10) || productId.equals(PRODUCT_ID_11)) {
            // These four product ids share the PRODUCT_ID_8 style in the cart.
            styleFrom = PRODUCT_ID_8;
        }

        System.out.println("***productId: " + productId + " coupon: " + coupon1 + " styleFrom: " + styleFrom + " affiliate: " + affiliate);

        // Markers stand in for URL syntax: '^' for '?', '!' for '&' and '@' for '='. buildFinalUrl
        // converts them, so any raw parameter value containing these characters is rewritten as
        // well.
        StringBuffer paymentUrl = new StringBuffer(ELEMENT5_CART_URL + "^" + PARAM_PRODUCT_ID + "@" + productId); //PARAM_PRODUCT_ID = "productid"
        if (!StringUtil.isBlank(quickBuy)) {
            paymentUrl.append("!" + PARAM_QUICK_BUY + "@" + quickBuy); //PARAM_QUICK_BUY = "quickbuy"
        }
        paymentUrl.append("!" + PARAM_CURRENCIES + "@" + currencies);
        if (!StringUtil.isBlank(styleFrom)) {
            paymentUrl.append("!" + PARAM_STYLE_FROM + "@" + styleFrom);
        }
        if (!StringUtil.isBlank(affiliate)) {
            paymentUrl.append("!" + PARAM_AFFILIATE + "@" + affiliate + "_" + sourceParam);
        }
        if (!StringUtil.isBlank(affiliateId)) {
            paymentUrl.append("!" + PARAM_AFFILIATE_ID + "@" + affiliateId);
        }
        if (!StringUtil.isBlank(coupon2)) {
            paymentUrl.append("!" + COUPON_TWO + "@" + coupon2);
        }
        if (userItemId != -1) {
            // URLEncoder turns '!', '^' and '@' into percent escapes, so the encoded back link
            // passes through the marker conversion unchanged.
            backLink = URLEncoder.encode(getBackLinkUrl(allianceId), "UTF-8");
            paymentUrl.append("!" + PARAM_BACKLINK + "@" + backLink); //backlink : param name backlink
        } else {
            // Without a user item id the back link stays as the placeholder, and buildFinalUrl
            // fills it in from the alliance id.
            paymentUrl.append("!" + PARAM_BACKLINK + "@" + BACK_LINK_PLACEHOLDER);
        }
        System.out.println("***backlink: " + backLink);
        // Leaves HADDITIONAL2[productId] with an empty value. For product X it becomes
        // &HADDITIONAL2[X]= after conversion, and the encrypted id is appended at the end.
        paymentUrl.append("!" + PARAM_HADDITIONAL2_UPPER + "[" + productId + "]@"); //PARAM_HADDITIONAL2_UPPER = "HADDITIONAL2", append userItemId
        System.out.println("***element5Url: " + paymentUrl);
        // The converted URL is built now, but the buy-login redirect receives paymentUrl in its
        // marker form.
        StringBuffer finalPaymentUrl = new StringBuffer(buildFinalUrl(paymentUrl.toString(), allianceId));
        if (!needRedirect) {
            // Users not just logged in from the request may be sent to a login page first, with
            // flags for the EUPMP, AWDNASP and AWDMBOP promos; AWDPP3P is not passed.
            if (session.redirectToBuyLogin(request, response, paymentUrl.toString(), eupParam.equals("Y"), awdNasParam.equals("Y"), awdMboParam.equals("Y"), session)) {
                //go to login page first
                return;
            }
        }
        System.out.println("***finalUrl: " + finalPaymentUrl.toString());

        // Reads the user item id from the session again, after any login above, and appends it
        // encrypted and hex encoded as the HADDITIONAL2 value.
        String userAccId = PropertyFile.toHex(PropertyFile.encryptInt(session.getUserItemId()));
        String finalUrl = finalPaymentUrl.append(userAccId).toString();
        if (finalPaymentUrl.indexOf(userAccId) >= 0) {
            finalUrl = finalPaymentUrl.toString();
        }
        response.sendRedirect(finalUrl);
    }

    /**
     * Converts marker form to a real query string in one pass. Each replacement swaps one
     * character for one, so the length and the loop index stay aligned; for example,
     * cart^productid@X!currencies@USD becomes cart?productid=X&currencies=USD. It then puts the
     * encoded pricing page in place of every back-link placeholder and renames every COUPON2 in
     * the string to COUPON1.
     */
    public static String buildFinalUrl(String paymentUrl, String allianceId) {
        StringBuffer finalPaymentUrl = new StringBuffer(paymentUrl);
        for (int i = 0; i < finalPaymentUrl.length(); i++) {
            if (finalPaymentUrl.charAt(i) == '!') {
                finalPaymentUrl = finalPaymentUrl.replace(i, i + 1, "&");
            } else if (finalPaymentUrl.charAt(i) == '^') {
                finalPaymentUrl = finalPaymentUrl.replace(i, i + 1, "?");
            } else if (finalPaymentUrl.charAt(i) == '@') {
                finalPaymentUrl = finalPaymentUrl.replace(i, i + 1, "=");
            }
        }
        String backLink = getBackLinkUrl(allianceId);

        //replace "[BACK_LINK]" to real back link
        String backLinkUrlEncoded = "";
        // If encoding fails, the stack trace is printed and the placeholder is replaced with an
        // empty string.
        try {
            backLinkUrlEncoded = URLEncoder.encode(backLink, "UTF-8");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        finalPaymentUrl = new StringBuffer(StringUtil.replaceAll(finalPaymentUrl.toString(), BACK_LINK_PLACEHOLDER, backLinkUrlEncoded));
        //replace the COUPON2 param name with COUPON1
        finalPaymentUrl = new StringBuffer(StringUtil.replaceAll(finalPaymentUrl.toString(), COUPON_TWO, COUPON_ONE));
        System.out.println("***getFinalPaymentUrl: " + finalPaymentUrl);
        return finalPaymentUrl.toString();
    }

    /**
     * Returns the unencoded pricing URL from getBackLinkUrl; callers append the hadditional2 query
     * to it.
     */
    public static String encodeAllianceId(String allianceId) {
        return getBackLinkUrl(allianceId);
    }

    /**
     * Falls back to the default pricing page for any alliance id not in pricingUrls, such as A1.
     * Hashtable.get throws NullPointerException on a null key, so allianceId must not be null.
     */
    public static String getBackLinkUrl(String allianceId) {
        String backLinkUrl = ServletProperties.getMioNetUrl() + "/products/pricing.jsp"; //default pricing page
        if (pricingUrls.get(allianceId) != null) {
            backLinkUrl = (String) pricingUrls.get(allianceId);
        }
        System.out.println("***allianceid:" + allianceId + " getBackLinkUrl url: " + backLinkUrl);
        return backLinkUrl;
    }

    /**
     * Encrypts a sample user item id to hex and decrypts a fixed hex string back to an int,
     * printing both, to check the PropertyFile round trip by hand.
     */
    public static void main(String[] args) {
        //test
        int userId = 4360337;
        String encryptedUID = PropertyFile.toHex(PropertyFile.encryptInt(userId));
        System.out.println("***encryptedUID: " + encryptedUID);
        int userId2 = PropertyFile.decryptInt(PropertyFile.fromHex("6945AD662A22D767"));
        System.out.println("***userItemID: " + userId2);
    }
}
