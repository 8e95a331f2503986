/*
 * Shows one user's account record in the back-office pages and applies edits to it. doGet first
 * runs the SessionManager redirect checks, then loads the target user named by the UID parameter.
 * When edit_info is "Y", it validates the requested change, runs one branch of database updates
 * and notifies admins. It then fills the UserInfo.html template in order with profile, referral,
 * expiration, billing and status data, using the static option writers below for select lists. The
 * status tables convert between form keys, StatusFlags bit values and display labels, and init
 * fills YEARS once before any request uses it.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * view user info
 */
public class UserInfoServlet
    extends HttpServlet {

  /**
   * Loaded once in init and shared by all requests; each doGet wraps it in a new HtmlMaker.
   */
  private HtmlTemplate template;
  /**
   * Read as a request attribute rather than a parameter, with a default of "0"; its final value
   * selects the template's result section through doSwitchDecision.
   */
  public static final String UPDATE_PARAM = "update";
  /**
   * Names the status to grant; its value is one of the *_PARAM keys below, and remove_status names
   * the status to take away.
   */
  public static final String STATUS_PARAM = "status";
  public static final String REMOVE_STATUS_PARAM = "remove_status";
  public static final String ALLOW_EMAILS_PARAM = "allow_emails";
  public static final String EMAIL_OPTOUT_PARAM = "email_optout";
  public static final String MIONET_OPTOUT_PARAM = "mionet_optout";
  public static final String PAY_MESSAGE_OPTOUT_PARAM = "pay_message_optout";

  public static final String TRIAL_PARAM = "trial";
  public static final String TRIAL45_PARAM = "trial45";
  public static final String TRIAL60_PARAM = "trial60";
  public static final String TRIAL90_PARAM = "trial90";
  public static final String TRIAL365_PARAM = "trial365";
  public static final String EVALUATOR_PARAM = "evaluator";
  public static final String ACTIVE_PARAM = "active";
  public static final String LIMITED_PARAM = "limited";
  public static final String VIP_PARAM = "vip";
  public static final String LIFE_TIME_PARAM = "life_time";
  public static final String VIEW_ONLY_ADMIN_PARAM = "view_only_admin";
  public static final String BETA_USER_PARAM = "beta_user";
  public static final String LORLELIN_EMPLOYEE_PARAM = "lorlelin_employee";
  public static final String TEST_ACCOUNT_PARAM = "test_account";

  public static final String ADMIN_PARAM = "admin";
  public static final String SYSTEM_ADMIN_PARAM = "system_admin";

  /**
   * Shown when none of the flags tested in the status display precedence is set.
   */
  public static final String NO_BILLING_STATUS_LABEL =
      "No Billing Status";

  public static final String TRIAL_LABEL =
      "Trial";
  public static final String TRIAL45_LABEL =
      "Trial 45";
  public static final String TRIAL60_LABEL =
      "Trial 60";
  public static final String TRIAL90_LABEL =
      "Trial 90";
  public static final String TRIAL365_LABEL =
      "Trial 365";
  public static final String MIONET_PREFERRED_LABEL =
      "MioNet Preferred";
  public static final String ACTIVE_LABEL =
      "Active";
  public static final String LIMITED_LABEL =
      "Limited";
  public static final String VIP_LABEL =
      "VIP";
  public static final String LIFE_TIME_LABEL =
      "Life Time";
  public static final String VIEW_ONLY_ADMIN_LABEL =
      "View Only Admin";
  public static final String BETA_USER_LABEL =
      "Beta User";
  public static final String LORLELIN_EMPLOYEE_LABEL =
      "Company Employee";
  public static final String TEST_ACCOUNT_LABEL =
      "Test Account";

  public static final String ADMIN_LABEL =
      "Admin";
  public static final String SYSTEM_ADMIN_LABEL =
      "System Admin";

  /**
   * Keys and labels of the status select are paired by index, so both arrays must keep the same
   * length and order, with index 0 as the blank option. The last three entries are cut from the
   * rendered list unless the session user has admin type 1.
   */
  public static final String[] STATUS_KEYS = {
      "",
      TRIAL_PARAM,
      TRIAL45_PARAM,
      TRIAL60_PARAM,
      TRIAL90_PARAM,
      TRIAL365_PARAM,
      LIMITED_PARAM,
      VIP_PARAM,
      LIFE_TIME_PARAM,
      BETA_USER_PARAM,
      LORLELIN_EMPLOYEE_PARAM,
      TEST_ACCOUNT_PARAM,
      VIEW_ONLY_ADMIN_PARAM,
      ADMIN_PARAM,
      SYSTEM_ADMIN_PARAM
  };
  public static final String[] STATUS_LABELS = {
      "",
      TRIAL_PARAM,
      TRIAL45_PARAM,
      TRIAL60_PARAM,
      TRIAL90_PARAM,
      TRIAL365_PARAM,
      LIMITED_LABEL,
      VIP_LABEL,
      LIFE_TIME_LABEL,
      BETA_USER_LABEL,
      LORLELIN_EMPLOYEE_LABEL,
      TEST_ACCOUNT_LABEL,
      VIEW_ONLY_ADMIN_LABEL,
      ADMIN_LABEL,
      SYSTEM_ADMIN_LABEL
  };
  /**
   * Paired by index with ADMIN_TYPE_LABELS and written in full after the status options, whatever
   * the viewer's admin types.
   */
  public static final String[] ADMIN_TYPE_KEYS = {
      "",
      VIP_PARAM,
      BETA_USER_PARAM,
      LORLELIN_EMPLOYEE_PARAM,
      TEST_ACCOUNT_PARAM,
      VIEW_ONLY_ADMIN_PARAM,
      ADMIN_PARAM,
      SYSTEM_ADMIN_PARAM
  };

  public static final String[] ADMIN_TYPE_LABELS = {
      "",
      VIP_LABEL,
      BETA_USER_LABEL,
      LORLELIN_EMPLOYEE_LABEL,
      TEST_ACCOUNT_LABEL,
      VIEW_ONLY_ADMIN_LABEL,
      ADMIN_LABEL,
      SYSTEM_ADMIN_LABEL
  };

  //option for editing user's locale/expiration date
  public static final String EDIT_INFO_PARAM = "edit_info";
  public static final String SET_LOCALE_PARAM = "set_locale";
  public static final String SET_ALLIANCE_ID_PARAM = "set_alliance_id";
  public static final String SET_REFERRAL_PARAM = "set_referral";
  public static final String SET_GENERATION_PARAM = "set_generation";
  public static final String LOCALE_INFO_PARAM = "locale_info";
  public static final String SET_TO_NOEMAIL_PARAM = "set_to_noemail";
  public static final String SET_EXPIRATION_DATE_PARAM = "set_expiration_date";
  public static final String SET_CANCELLATION_DATE_PARAM = "set_cancellation_date";

  public static final String EXPIRE_MONTH_PARAM = "expire_month";
  public static final String EXPIRE_DAY_PARAM = "expire_day";
  public static final String EXPIRE_YEAR_PARAM = "expire_year";

  public static final String CANCEL_MONTH_PARAM = "cancel_month";
  public static final String CANCEL_DAY_PARAM = "cancel_day";
  public static final String CANCEL_YEAR_PARAM = "cancel_year";

  public static final String UPDATE_ALLOW_EMAILS_PARAM = "update_allow_emails";
  public static final String UPDATE_EMAIL_OPTOUT_PARAM = "update_email_optout";
  public static final String UPDATE_MIONET_OPTOUT_PARAM = "update_mionet_optout";
  public static final String UPDATE_PAY_MESSAGE_OPTOUT_PARAM = "update_pay_message_optout";

  public static final String USER_ID_PARAM = "UID";

  public static final Vector ALLOWED_ITEM_IDS = new Vector();

  static {
    Integer itemId1456 = new Integer(1456);
    ALLOWED_ITEM_IDS.add(itemId1456);
  }

  public static final String ALLIANCE_ID_PARAM = "alliance_id";
  public static final String ALLIANCE_KEY = "alliance";
  public static final String REFERRAL_KEY = "referral";
  public static final String GENERATION_KEY = "generation";

  /**
   * Maps a single status bit to its display label. It labels the current status on the page and
   * the old and new values in notifications. Keys are Integer, so lookups box the bit; for
   * example, get(new Integer(64)) gives "Active".
   */
  public static Hashtable STATUS_BITS_TO_LABEL;
  static {
    STATUS_BITS_TO_LABEL = new Hashtable();
    STATUS_BITS_TO_LABEL.put(new Integer(2), TRIAL_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(4096), TRIAL45_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(8192), TRIAL60_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(16384), TRIAL90_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(524288), TRIAL365_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(16),
                             MIONET_PREFERRED_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(64), ACTIVE_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(32),
                             LIMITED_LABEL);
    STATUS_BITS_TO_LABEL.put(new Integer(128),
                             LIFE_TIME_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(256),
                             VIP_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(65536),
                             BETA_USER_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(32768),
                             VIEW_ONLY_ADMIN_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(4),
                             LORLELIN_EMPLOYEE_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(8),
                             ADMIN_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(2048),
                             SYSTEM_ADMIN_LABEL);
    STATUS_BITS_TO_LABEL.put(new
                             Integer(1024),
                             TEST_ACCOUNT_LABEL);
  }

  /**
   * Maps a form key to its bit value, and is chained with STATUS_BITS_TO_LABEL to turn a submitted
   * key into a label. For example, "trial45" gives 4096, which gives "Trial 45".
   */
  public static Hashtable STATUS_NAME_TO_BITS;
  static {
    STATUS_NAME_TO_BITS = new Hashtable();
    STATUS_NAME_TO_BITS.put(TRIAL_PARAM,
                            new Integer(2));
    STATUS_NAME_TO_BITS.put(TRIAL45_PARAM,
                            new Integer(4096));
    STATUS_NAME_TO_BITS.put(TRIAL60_PARAM,
                            new Integer(8192));
    STATUS_NAME_TO_BITS.put(TRIAL90_PARAM,
                            new Integer(16384));
    STATUS_NAME_TO_BITS.put(TRIAL365_PARAM,
                            new Integer(524288));
    STATUS_NAME_TO_BITS.put(EVALUATOR_PARAM,
                            new Integer(16));
    STATUS_NAME_TO_BITS.put(ACTIVE_LABEL,
                            new Integer(64));
    STATUS_NAME_TO_BITS.put(LIMITED_PARAM,
                            new Integer(32));
    STATUS_NAME_TO_BITS.put(LIFE_TIME_PARAM,
                            new Integer(128));
    STATUS_NAME_TO_BITS.put(VIP_PARAM,
                            new Integer(256));
    STATUS_NAME_TO_BITS.put(BETA_USER_PARAM,
                            new Integer(65536));
    STATUS_NAME_TO_BITS.put(VIEW_ONLY_ADMIN_PARAM,
                            new Integer(32768));
    STATUS_NAME_TO_BITS.put(LORLELIN_EMPLOYEE_PARAM,
                            new Integer(4));
    STATUS_NAME_TO_BITS.put(ADMIN_PARAM,
                            new Integer(8));
    STATUS_NAME_TO_BITS.put(TEST_ACCOUNT_PARAM,
                            new Integer(1024));
    STATUS_NAME_TO_BITS.put(SYSTEM_ADMIN_PARAM,
                            new Integer(2048));
  }

  /**
   * Index 0 is empty so the first select option is blank. The values are month numbers 1 to 12,
   * and one is subtracted from them before they reach makeTimeMillis.
   */
  public static final String[] MONTHS = {
      "",
      "1", "2", "3", "4", "5", "6",
      "7", "8", "9", "10", "11", "12"};
  /**
   * A leading blank option, then 1 to 31 for every month; no per-month limit is applied here.
   */
  public static final String[] DAYS = {
      "",
      "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
      "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
      "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"
  };

  /**
   * Inclusive upper bound of the options written by writeGenerationOptions.
   */
  public static final int MAX_GENERATION_OPTION = 10;

  /**
   * Ten consecutive years starting at the current PST year, filled in init. Until init runs, every
   * entry is 0.
   */
  public static final int[] YEARS = new int[10];

  /**
   * Start of the replacement address written by the set-to-noemail action, followed by the user id
   * and a fixed host; for example, user 42 gets "noemail42" plus the host.
   */
  public static final String NOEMAIL_PREFIX = "noemail";
  /**
   * Linked from the billing section with the subscription id appended as the subscID parameter.
   */
  public static final String PAYMENT_ORDER_PAGE =
      "/miaat/signupTracking/paymentOrderNumbers.jsp";
  public static final String SUBSCRIPTION_ID_PARAM = "subscID";

  //the max number of days that the expiration date can set beyond the current expiration date.
  public static final int MAX_EXTENSION_DAYS = 60;
  public static final int MAX_SELECTION_COUNT = 10;

  public UserInfoServlet() {
  }

  /**
   * Runs once before requests are served. It builds the template from language root 1 and fills
   * YEARS; for a current year Y, YEARS holds Y through Y+9.
   */
  public void init(ServletConfig conf) throws ServletException {
    System.out.println("***Enter UserInfo.init()***");
    super.init(conf);
    template =
        new HtmlTemplate(WebPaths.getLanguageRoot(1) +
                         "backend/UserInfo.html");
    new GregorianCalendar();
    // The year is taken in PST, the zone used for every date this page formats or parses.
    int curYear = TimeUtil.getField(System.currentTimeMillis(),
                                    "PST", Calendar.YEAR);
    for (int i = 0; i < YEARS.length; i++) {
      YEARS[i] = curYear + i;
    }
  }

  /**
   * POST is handled exactly like GET, so form submissions and plain links share one code path.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    doGet(request, response);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    System.out.println("***Enter UserInfo.doGet()***");

    // The redirect checks run in this order, and each returns as soon as one sends a redirect, so
    // no page content is written for those requests.
    SessionManager session = new SessionManager(request);

    if (session.redirectToAddPage(request, response)) {
      return; //a new page is redirected
    }
    // Passes the session user's own item id, not the UID being viewed.
    if (session.redirectToMyAccount(session.getUserItemId(), request, response)) {
      return;
    }

    if (session.redirectToAdminIfAdmin(request, response)) {
      return; //a new page is redirected
    }

    if (session.redirectToAdminLoginIfNoAdmin(request, response)) {
      return; //a new page is redirected
    }

    // Defaults to "0" when the attribute is absent; the edit branch below overwrites it.
    String update = RequestParams.getAttributeString(UPDATE_PARAM, "0", request);
    // Every string parameter defaults to "", so the equals("Y") tests below always have a non-null
    // string to compare.
    String statusFlag = RequestParams.getParameterString(STATUS_PARAM, "",
        request);
    String removeStatusFlag = RequestParams.getParameterString(REMOVE_STATUS_PARAM, "",
                                                         request);
    String removeFlag = RequestParams.getParameterString(EDIT_INFO_PARAM, "",
        request);
    String setExpirationDate = RequestParams.getParameterString(
        SET_EXPIRATION_DATE_PARAM, "", request);
    String setCancellationDate = RequestParams.getParameterString(
        SET_CANCELLATION_DATE_PARAM, "", request);
    String setLocale = RequestParams.getParameterString(SET_LOCALE_PARAM, "",
        request);
    String setNoEmail = RequestParams.getParameterString(SET_TO_NOEMAIL_PARAM, "",
        request);
    String setAllianceID = RequestParams.getParameterString(SET_ALLIANCE_ID_PARAM, "",
        request);
    String setReferral = RequestParams.getParameterString(SET_REFERRAL_PARAM, "",
        request);
    String setGeneration = RequestParams.getParameterString(SET_GENERATION_PARAM, "",
        request);
    String localeInfo = RequestParams.getParameterString(LOCALE_INFO_PARAM,
        "", request);
    String setExpireMonth = RequestParams.getParameterString(EXPIRE_MONTH_PARAM,
        "", request);
    String setExpireYear = RequestParams.getParameterString(EXPIRE_YEAR_PARAM,
        "", request);
    String setExpireDay = RequestParams.getParameterString(EXPIRE_DAY_PARAM,
        "", request);
    String setAllianceId = RequestParams.getParameterString(ALLIANCE_ID_PARAM,
        "", request);
    String setReferralId = RequestParams.getParameterString(REFERRAL_KEY,
        "", request);
    String setGenerationNumber = RequestParams.getParameterString(GENERATION_KEY,
        "", request);
    String setCancelMonth = RequestParams.getParameterString(CANCEL_MONTH_PARAM,
        "", request);
    String setCancelYear = RequestParams.getParameterString(CANCEL_YEAR_PARAM,
        "", request);
    String setCancelDay = RequestParams.getParameterString(CANCEL_DAY_PARAM,
        "", request);
    String updateAllowEmails = RequestParams.getParameterString(
        UPDATE_ALLOW_EMAILS_PARAM, "", request);
    String updateEmailOptout = RequestParams.getParameterString(
        UPDATE_EMAIL_OPTOUT_PARAM, "", request);
    String updateMionetOptout = RequestParams.getParameterString(
        UPDATE_MIONET_OPTOUT_PARAM, "", request);
    String updatePayMessageOptout = RequestParams.getParameterString(
        UPDATE_PAY_MESSAGE_OPTOUT_PARAM, "", request);

    // -1 marks a missing UID; such a request is sent back to the tracking page before any query
    // runs.
    int userItemId = RequestParams.getIntParameter(USER_ID_PARAM, -1, request);

    String allowEmailsParam = RequestParams.getParameterString(ALLOW_EMAILS_PARAM,
        "", request);
    String emailOptoutParam = RequestParams.getParameterString(EMAIL_OPTOUT_PARAM,
        "", request);
    String mionetOptoutParam = RequestParams.getParameterString(
        MIONET_OPTOUT_PARAM,
        "", request);
    String payMessageOptoutParam = RequestParams.getParameterString(
        PAY_MESSAGE_OPTOUT_PARAM, "", request);

    System.out.println("***Useritemid for this user: " + userItemId);

    if (userItemId == -1) {
      response.sendRedirect("/servlet/lorlelin.webTop.server.backend.TotalSignupTracking?error=7");
      return;
    }

    // The flags are loaded once and changed in memory by the edit branch. They reach the database
    // only through updateStatusWithConnection.
    StatusFlags uStatus = UserItemQueries.getUserStatus(userItemId);
    long signupDate = UserItemQueries.getSignupDate(userItemId);
    //payment info
    int subscriptionID = -1;
    int latestBillingInfoID = -1;
    String latestSubscriptionDate = null;
    String paymentPeriod = "";
    String orderNumPageURL = "";
    int productType = -1;
    String promotionCode = "";
    String paymentOption = "";
    String companyName = "";
    String cancellationDate = "";

    // Subscription details are looked up only when bit 64 (labeled Active) is set. Otherwise these
    // variables keep their defaults and latestSubscriptionDate stays null.
    if (uStatus.isFlag64()) {
      subscriptionID = UserItemQueries.getLatestSubscriptionId(userItemId);
      latestSubscriptionDate = UserItemQueries.getSubscriptionDate(
          subscriptionID);
      promotionCode = UserItemQueries.getSubscriptionComment(subscriptionID);
      int optionId = UserItemQueries.getSubscriptionPaymentOptionId(
          subscriptionID);
      paymentOption = UserItemQueries.getPaymentOptionName(optionId);
      productType = UserItemQueries.getProductId(optionId);
      paymentPeriod = UserItemQueries.getFirstOrderNumber(subscriptionID);
      // For example, subscription 17 gives the order page path followed by ?subscID=17.
      orderNumPageURL = PAYMENT_ORDER_PAGE + "?" + SUBSCRIPTION_ID_PARAM + "=" +
          subscriptionID;
      companyName = UserItemQueries.getLastTimestamp(subscriptionID);
      cancellationDate = UserItemQueries.getCancellationDate(subscriptionID);
    }

    String email = UserItemQueries.getEmail(userItemId);
    // Validation codes: 0 means valid, and any other value selects an error section in the
    // template. Any nonzero code blocks the database write.
    int invalidLocale = 0;
    int invalidAllianceId = 0;
    int invalidReferral = 0;
    int invalidGeneration = 0;
    int invalidExpirationDate = 0;
    int invalidCancellationDate = 0;
    // Set to 1 when an approver name is missing, and to 2 when the approver or the session user
    // lacks the admin type a change requires.
    int notAdmin = 0;
    long expirationDate = 0;
    String cancellationDate1 = null;
    // sendMailToAdmin, mailType, oldValue and newValue are overwritten by each matching block
    // below. When several edit flags are sent together, the last matching block decides the
    // notification.
    int sendMailToAdmin = 0;
    boolean isApproveNeeded = false;
    // Only the Limited status clears this, which skips notifyUserWithConnection after the status
    // write.
    boolean isPrivileged = true;
    int decisionMakerUserId = -1;
    // The user who must approve changes that need a second admin. The name is looked up and
    // accepted only when that user has admin type 4.
    String decisionMakerUsername = RequestParams.getParameterString("approve_exe_username", "", request);
    String mailType = null;
    Object newValue = null;
    Object oldValue = null;

    // Edits run only when edit_info is "Y". update is cleared here, so a successful write later
    // turns it into "1" and a thrown error into "2".
    if (removeFlag.equals("Y")) {
      update = "";
      // The label of the current billing status, taken before any flag changes so the notification
      // can show the previous value.
      oldValue = STATUS_BITS_TO_LABEL.get(new Integer(AdminManager.getBillingStatusFlag(uStatus)));
      if (!StringUtil.isBlank(statusFlag)) {
        // Each exclusive billing status clears the others and sets its own bit. For example,
        // "trial" leaves only bit 2 set among bits 2, 4, 16, 32, 64, 128, 256, 4096, 8192, 16384
        // and 524288.
        if (statusFlag.equals(TRIAL_PARAM)) {
          uStatus.setFlag4096(false);
          uStatus.setFlag8192(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag32(false);
          uStatus.setFlag64(false);
          uStatus.setFlag4(false);
          uStatus.setFlag16(false);
          uStatus.setFlag2(true);
        }
        else if (statusFlag.equals(TRIAL45_PARAM)) {
          uStatus.setFlag2(false);
          uStatus.setFlag8192(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag32(false);
          uStatus.setFlag64(false);
          uStatus.setFlag4(false);
          uStatus.setFlag16(false);
          uStatus.setFlag4096(true);
        }
        else if (statusFlag.equals(TRIAL60_PARAM)) {
          uStatus.setFlag4096(false);
          uStatus.setFlag2(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag32(false);
          uStatus.setFlag64(false);
          uStatus.setFlag4(false);
          uStatus.setFlag16(false);
          uStatus.setFlag8192(true);
        }
        else if (statusFlag.equals(TRIAL90_PARAM) ||
                 statusFlag.equals(TRIAL365_PARAM)) {
          if (StringUtil.isBlank(decisionMakerUsername)) {
            notAdmin = 1;
          }
          else {
            //judge if the username is an admin's
            decisionMakerUserId = UserItemQueries.findUserItemIdByUsername(decisionMakerUsername);
            boolean isAdmin = false;
            if (decisionMakerUserId > 0) {
              isAdmin = AdminManager.hasAdminType(4, decisionMakerUserId);
            }
            if (!isAdmin) {
              notAdmin = 2;
            }
            else {
              isApproveNeeded = true;
              if (statusFlag.equals(TRIAL90_PARAM)) {
                uStatus.setFlag16384(true);
                uStatus.setFlag524288(false);
              }
              else {
                uStatus.setFlag16384(false);
                uStatus.setFlag524288(true);
              }
              uStatus.setFlag4096(false);
              uStatus.setFlag8192(false);
              uStatus.setFlag2(false);
              uStatus.setFlag256(false);
              uStatus.setFlag128(false);
              uStatus.setFlag32(false);
              uStatus.setFlag64(false);
              uStatus.setFlag4(false);
              uStatus.setFlag16(false);
            }
          }
        }
        else if (statusFlag.equals(EVALUATOR_PARAM)) {
          uStatus.setFlag2(false);
          uStatus.setFlag4096(false);
          uStatus.setFlag8192(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag32(false);
          uStatus.setFlag4(false);
          uStatus.setFlag64(false);
          uStatus.setFlag16(true);
        }
        else if (statusFlag.equals(LIMITED_PARAM)) {
          uStatus.setFlag64(false);
          uStatus.setFlag2(false);
          uStatus.setFlag4096(false);
          uStatus.setFlag8192(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag16(false);
          uStatus.setFlag4(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag32(true);
          isPrivileged = false;
        }
        else if (statusFlag.equals(VIP_PARAM) ||
                 statusFlag.equals(LIFE_TIME_PARAM)) {
          if (StringUtil.isBlank(decisionMakerUsername)) {
            notAdmin = 1;
          }
          else {
            //judge if the username is an admin's
            decisionMakerUserId = UserItemQueries.findUserItemIdByUsername(decisionMakerUsername);
            boolean isAdmin = false;
            if (decisionMakerUserId > 0) {
              isAdmin = AdminManager.hasAdminType(4, decisionMakerUserId);
            }
            if (!isAdmin) {
              notAdmin = 2;
            }
            else {
              isApproveNeeded = true;
              if (statusFlag.equals(VIP_PARAM)) {
                uStatus.setFlag256(true);
                uStatus.setFlag128(false);
              }
              else {
                uStatus.setFlag128(true);
                uStatus.setFlag256(false);
              }
              uStatus.setFlag64(false);
              uStatus.setFlag2(false);
              uStatus.setFlag4096(false);
              uStatus.setFlag8192(false);
              uStatus.setFlag16384(false);
              uStatus.setFlag524288(false);
              uStatus.setFlag32(false);
              uStatus.setFlag16(false);
              uStatus.setFlag4(false);
            }
          }
        }
        else if (statusFlag.equals(BETA_USER_PARAM)) {
          uStatus.setFlag65536(true);
        }
        else if (statusFlag.equals(VIEW_ONLY_ADMIN_PARAM)) {
          if (AdminManager.getAdminTypes(session.getUserItemId()).contains(new Integer(1))) {
            uStatus.setFlag32768(true);
          }
          else {
            notAdmin = 2;
          }
        }
        else if (statusFlag.equals(LORLELIN_EMPLOYEE_PARAM)) {
          uStatus.setFlag64(false);
          uStatus.setFlag2(false);
          uStatus.setFlag4096(false);
          uStatus.setFlag8192(false);
          uStatus.setFlag16384(false);
          uStatus.setFlag524288(false);
          uStatus.setFlag32(false);
          uStatus.setFlag256(false);
          uStatus.setFlag128(false);
          uStatus.setFlag16(false);
          uStatus.setFlag4(true);
        }
        else if (statusFlag.equals(TEST_ACCOUNT_PARAM)) {
          uStatus.setFlag1024(true);
        }
        else if (statusFlag.equals(ADMIN_PARAM)) {
          if (AdminManager.getAdminTypes(session.getUserItemId()).contains(new Integer(1))) {
            uStatus.setFlag8(true);
          }
          else {
            notAdmin = 2;
          }
        }
        else if (statusFlag.equals(SYSTEM_ADMIN_PARAM)) {
          if (AdminManager.getAdminTypes(session.getUserItemId()).contains(new Integer(1))) {
            uStatus.setFlag2048(true);
          }
          else {
            notAdmin = 2;
          }
        }
        // Mail type "5" is set for every non-blank status request. newValue is the label reached
        // through the key's bit; for example, "vip" gives 256, which gives "VIP".
        sendMailToAdmin = 1;
        mailType = "5";
        newValue = STATUS_BITS_TO_LABEL.get(STATUS_NAME_TO_BITS.get(
            statusFlag));
      }

      // Removal clears just the named bit. Removing VIP also sets bit 2 (labeled Trial), so the
      // account falls back to that status. Keys not listed change no bit but still set mail type
      // "6".
      if (!StringUtil.isBlank(removeStatusFlag)) {
        if (removeStatusFlag.equals(BETA_USER_PARAM)) {
          uStatus.setFlag65536(false);
        }
        else if (removeStatusFlag.equals(VIEW_ONLY_ADMIN_PARAM)) {
          uStatus.setFlag32768(false);
        }
        else if (removeStatusFlag.equals(LORLELIN_EMPLOYEE_PARAM)) {
          uStatus.setFlag4(false);
        }
        else if (removeStatusFlag.equals(TEST_ACCOUNT_PARAM)) {
          uStatus.setFlag1024(false);
        }
        else if (removeStatusFlag.equals(ADMIN_PARAM)) {
          uStatus.setFlag8(false);
        }
        else if (removeStatusFlag.equals(SYSTEM_ADMIN_PARAM)) {
          uStatus.setFlag2048(false);
        }
        else if (removeStatusFlag.equals(VIP_PARAM)) {
          uStatus.setFlag256(false);
          uStatus.setFlag2(true);
        }
        sendMailToAdmin = 1;
        mailType = "6";
        oldValue = STATUS_NAME_TO_BITS.get(removeStatusFlag);
      }

      // A locale change needs a non-blank locale_info, otherwise code 1. The current locale is
      // kept as oldValue for the notification.
      if (setLocale.equals("Y")) {
        if (StringUtil.isBlank(localeInfo)) {
          invalidLocale = 1;
        }
      sendMailToAdmin = 1;
      mailType = "1";
      oldValue = UserItemQueries.getLocale(userItemId);
      }

      // oldValue keeps the current address, so the notification shows what was replaced.
      if (setNoEmail.equals("Y")) {
        sendMailToAdmin = 1;
        mailType = "4";
        oldValue = email;
      }

      if (setExpirationDate.equals("Y")) {
        System.out.println("***set expiration date***");
        // All three date parts are required. Code 1 marks a missing part, and code 2 marks a parse
        // failure or an exception from makeTimeMillis.
        if (StringUtil.isBlank(setExpireMonth) ||
            StringUtil.isBlank(setExpireYear) ||
            StringUtil.isBlank(setExpireDay)) {
          invalidExpirationDate = 1;
        }
        else {
          try {
            // The time is fixed at 23:59:59 PST so the chosen day counts in full. The form's month
            // 1 to 12 is passed minus one; for example, month "1" is passed as 0.
            expirationDate = TimeUtil.makeTimeMillis("PST",
                Integer.parseInt(setExpireYear), Integer.parseInt(setExpireMonth) - 1,
                Integer.parseInt(setExpireDay), 23, 59, 59);
          }
          catch (Exception ex) {
            invalidExpirationDate = 2;
            ex.printStackTrace();
          }

          // The extension is measured against the expiration computed from the signup date and the
          // current flags, not against a stored value.
          long oldExpire = PaymentTransactionProcessor.computeExpireTime(
              signupDate, uStatus, userItemId);

          // Whole days, truncated. A new date 60 days and 23 hours past the old one gives 60 and
          // needs no approval; 61 full days gives 61 and does. A shortening gives a negative count
          // and never needs approval.
          int extentionLength = (int) ( (long) (expirationDate - oldExpire) /
                                       (1000L * 60L * 60L * 24L));
          System.out.println("***extentionLength: " + extentionLength);

          // Code 3 (no approver) and code 4 (approver unknown or without admin type 4) block the
          // write. A valid approver lets the write through and requests an approval email.
          if (extentionLength > MAX_EXTENSION_DAYS) {
            //need approval
            if (StringUtil.isBlank(decisionMakerUsername)) {
              invalidExpirationDate = 3;
            }
            else {
              decisionMakerUserId = UserItemQueries.findUserItemIdByUsername(decisionMakerUsername);
              boolean isAdmin = false;
              if (decisionMakerUserId > 0) {
                isAdmin = AdminManager.hasAdminType(4, decisionMakerUserId);
              }
              if (!isAdmin) {
                invalidExpirationDate = 4;
              }
              else {
                isApproveNeeded = true;
              }
            }
          }
          sendMailToAdmin = 1;
          mailType = "3";
          oldValue = setExpireYear + "-" + setExpireMonth + "-" + setExpireDay + " 23:59:59";
        }
      }

      // A blank alliance_id gives code 1. Otherwise the current alliance id and the requested one
      // are kept for the notification.
      if (setAllianceID.equals("Y")) {
        if (StringUtil.isBlank(setAllianceId)) {
          invalidAllianceId = 1;
        }
        else {
          sendMailToAdmin = 1;
          mailType = "9";
          oldValue = UserItemQueries.getAllianceId(userItemId);
          newValue = setAllianceId;
        }
      }

      // Code 1 marks a blank value, and code 2 marks a value that is not an integer or an id with
      // no username. The value -1, which the page shows as no referrer, skips the existence check.
      if (setReferral.equals("Y")) {
        if (StringUtil.isBlank(setReferralId)) {
          invalidReferral = 1;
        }
        else {
          //check if exist
          int referralIdHere =  -2;
          try{
            referralIdHere = Integer.parseInt(setReferralId);
          }catch(NumberFormatException nfe){
            nfe.printStackTrace();
            invalidReferral = 2;
          }

          if(invalidReferral == 0){
          if (referralIdHere != -1 && UserItemQueries.getUsername(referralIdHere) == null) {
            invalidReferral = 2;
          }
          else {
            sendMailToAdmin = 1;
            mailType = "10";
            oldValue = new Integer(UserItemQueries.getReferral(userItemId));
            newValue = new Integer(referralIdHere);
          }
        }
      }
      }

      // Only blankness is checked here; the value normally comes from the 1 to 10 select written
      // by writeGenerationOptions.
      if (setGeneration.equals("Y")) {
        if (StringUtil.isBlank(setGenerationNumber)) {
          invalidGeneration = 1;
        }
        else {
          sendMailToAdmin = 1;
          mailType = "11";
          oldValue = new Integer(UserItemQueries.getReferralGeneration(userItemId));
          newValue = new Integer(setGenerationNumber);
        }
      }

      // All three parts blank clears the date, and null is written. Some but not all parts blank
      // gives code 2.
      if (setCancellationDate.equals("Y")) {
        if (StringUtil.isBlank(setCancelMonth) &&
            StringUtil.isBlank(setCancelYear) &&
            StringUtil.isBlank(setCancelDay)) {
          //cancellation date set to null
          cancellationDate1 = null;
        }
        else if (StringUtil.isBlank(setCancelMonth) ||
                 StringUtil.isBlank(setCancelYear) ||
                 StringUtil.isBlank(setCancelDay)) {
          invalidCancellationDate = 2;
        }
        else {
          try {
            // Called only to check the date; its result is discarded, and the stored value is the
            // text built below.
            TimeUtil.makeTimeMillis("PST",
                Integer.parseInt(setCancelYear), Integer.parseInt(setCancelMonth) - 1,
                Integer.parseInt(setCancelDay), 23, 59, 59);
          }
          catch (Exception ex) {
            invalidCancellationDate = 2;
            ex.printStackTrace();
          }
        sendMailToAdmin = 1;
        mailType = "2";
        //ensure format
        if(Integer.parseInt(setCancelMonth) < 10 ){
          setCancelMonth = "0" + setCancelMonth;
        }
        if(Integer.parseInt(setCancelDay) < 10) {
          setCancelDay = "0" + setCancelDay;
        }
        // The time of day is copied from the latest subscription date. Characters 11 to 12, 14 to
        // 15 and 17 onward are hour, minute and second in a "yyyy-MM-dd HH:mm:ss" string.
        cancellationDate1 = setCancelYear + "-" + setCancelMonth + "-" + setCancelDay +
            " " + latestSubscriptionDate.substring(11, 13) + ":" +
            latestSubscriptionDate.substring(14, 16) + ":" +
            latestSubscriptionDate.substring(17);
        }
        oldValue = cancellationDate1;
        newValue = paymentPeriod;
      }

      // Any nonzero code skips the write. update stays "", and each code is rendered through its
      // own switch section below.
      if (invalidExpirationDate != 0 || invalidLocale != 0 ||
          invalidCancellationDate != 0 || notAdmin != 0 || invalidAllianceId != 0 ||
          invalidReferral != 0 || invalidGeneration != 0){
        //error occurs
      }
      else{
      // Only one branch of this chain runs, chosen in the order shown, so a request carrying
      // several "Y" flags writes only the first. The status write in the final else runs only when
      // none of them is set.
      PreparedStatement prep = null;
      Connection conn = null;
      try {
        conn = ConnectionManager2.getConnection();
        if (setLocale.equals("Y")) {
          System.out.println("***re-set locale***");
          String sql = "update useritem set locale=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          prep.setString(1, localeInfo);
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (setNoEmail.equals("Y")) {
          System.out.println("***set email to noemail[useritemid]@mailhost.example***");
          String sql = "update useritem set email=? where useritemid=?";
          String newEmail = NOEMAIL_PREFIX + userItemId +
              "@mailhost.example";
          prep = conn.prepareStatement(sql);
          prep.setString(1, newEmail);
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (setAllianceID.equals("Y")) {
          System.out.println("***re-set allianceID***");
          // Alliance, referral and generation are stored in userreferralinfo, and each is bound as
          // a string.
          String sql = "update userreferralinfo set allianceid=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          prep.setString(1, setAllianceId);
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (setReferral.equals("Y")) {
          System.out.println("***re-set referral***");
          String sql = "update userreferralinfo set referral=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          prep.setString(1, setReferralId);
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (setGeneration.equals("Y")) {
          System.out.println("***re-set generation***");
          String sql = "update userreferralinfo set generation=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          prep.setString(1, setGenerationNumber);
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (updateAllowEmails.equals("Y")) {
          System.out.println("***update allow emails***");
          String sql = "update useritem set allowEmails=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          // A blank value stores SQL NULL rather than an empty string; the opt-out updates below
          // follow the same rule.
          if (StringUtil.isBlank(allowEmailsParam)) {
            prep.setString(1, null);
          }
          else {
            prep.setString(1, allowEmailsParam);
          }
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (updateEmailOptout.equals("Y")) {
          System.out.println("***update email opt out***");
          String sql =
              "update useritem set emailoptout=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          if (StringUtil.isBlank(emailOptoutParam)) {
            prep.setString(1, null);
          }
          else {
            prep.setString(1, emailOptoutParam);
          }
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (updateMionetOptout.equals("Y")) {
          System.out.println("***update Mionet opt out***");
          // Only a value of "Y" triggers an admin notification, as mail type "8".
          if ( !StringUtil.isBlank(mionetOptoutParam) &&
              mionetOptoutParam.equals("Y")){
            sendMailToAdmin = 1;
            mailType = "8";
          }
          String sql =
              "update useritem set mionetoptout=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          if (StringUtil.isBlank(mionetOptoutParam)) {
            prep.setString(1, null);
          }
          else {
            prep.setString(1, mionetOptoutParam);
          }
          prep.setInt(2, userItemId);
          prep.execute();
        }
        else if (updatePayMessageOptout.equals("Y")) {
          System.out.println("***update Payment message opt out***" +
                             "payMessageOptOut: " + payMessageOptoutParam);
          String sql =
              "update useritem set paymessageoptout=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          if (StringUtil.isBlank(payMessageOptoutParam)) {
            prep.setString(1, null);
          }
          else {
            prep.setString(1, payMessageOptoutParam);
          }
          prep.setInt(2, userItemId);
          System.out.println("***sql: " + prep.toString());
          prep.execute();
        }
        else if (setExpirationDate.equals("Y")) {
          //re-set expiration date
          String sql =
              "update useritem set expiration=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          // Stored as epoch milliseconds, the value computed during validation.
          prep.setLong(1, expirationDate);
          prep.setInt(2, userItemId);
          System.out.println("***update expiration date***" +
                             "ssql: " + prep.toString());
          prep.execute();
        }
        else if (setCancellationDate.equals("Y")) {
          String sql =
              "update usersubscriptioninfo set cancellationdate=? where useritemid=?";
          prep = conn.prepareStatement(sql);
          // Null when all three cancel fields were blank, which clears the column.
          prep.setString(1, cancellationDate1);
          prep.setInt(2, userItemId);
          System.out.println("***update cancellation date " +
                             "new cancellation date: " + cancellationDate1 +
                             " sql: " + prep.toString());
          prep.execute();
        }
        else {
          //editInfo == Y
          System.out.println("***update status***");
          // The flags are written on the same connection as the user notification, so the commit
          // below covers both.
          UserItemDatabase.updateStatusWithConnection(userItemId,
              uStatus.getFlags(), conn);
          if (isPrivileged){
            TransactionProcessor.getInstance().notifyUserWithConnection(userItemId,conn);
          }
        }
        // The commit comes before the statement is closed and the connection released. On any
        // Throwable, the statement and connection are closed quietly and update becomes "2".
        conn.commit();
        if (prep != null) {
          prep.close();
        }
        ConnectionManager2.releaseConnection(conn);
      }
      catch (Throwable ex) {
        ex.printStackTrace();
        ConnectionManager2.closeQuietly(prep, conn);
        update = "2";
      }

      // A blank value here means no exception was thrown, so the write succeeded and update
      // becomes "1".
      if (StringUtil.isBlank(update)) {
        update = "1";
        //send notification email to the admin
        if (sendMailToAdmin != 0) {
          System.out.println("***send notification email***" +
                             "notificationType: " +
                             mailType + " admin type: " +
                             10);

          // Notifications go to admins of type 1.
          int[] normalAdminTypes = new int[] {
              1};
          int[] specialAdminTypes = new int[] {
                                    1,
              7,
              11
          };
          int[] betaUserAdminTypes = new int[] {
                                     10};

          //send email telling admins that the user has changed something
          AdminManager.sendUpdateNotificationToAdmins(
              session.getUserItemId(),
              userItemId,
              mailType,
              normalAdminTypes,
              oldValue,
              newValue,
              decisionMakerUsername);
          // Sent only when an approver was validated above, addressed to that approver's user id.
          if (isApproveNeeded){
            //ask the decision maker for approval
            AdminManager.sendApprovalNotificationEmail(session.getUserItemId(), userItemId, mailType, decisionMakerUserId, oldValue, newValue);
          }
        }
      }
    }
    }

    // Decides whether the viewer's own username is filled in as the approver in both approval
    // forms.
    boolean isAdmin = AdminManager.hasAdminType(4,
                                                session.getUserItemId());
    // Values are written without names, so their order places them in UserInfo.html. Adding or
    // moving a write means changing the template to match.
    HtmlMaker out = new HtmlMaker(template);

    response.setContentType("text/html");
    RequestParams.disableCaching(response);
    out.setResponseOutput(response);
    WebPaths.writeOnloadFocus(out, out);

    // Selects the result section: the attribute value or "0" when no edit ran, "" after a rejected
    // edit, "1" after success and "2" after a failed write.
    out.doSwitchDecision(update);

    //form
    out.writeInt(userItemId);

    //get username
    String userName = UserItemQueries.getUsername(userItemId);
    String firstName = UserItemQueries.getFirstName(userItemId);
    String lastName = UserItemQueries.getLastName(userItemId);
    // Empty when the user has no referral row or the row's alliance is missing. In that case the
    // alliance fields render as "" and the referrer as -1.
    Hashtable hash = UserInfoServlet.getReferralInfo(userItemId);
    String allowEmails = UserItemQueries.getAllowEmails(userItemId);
    String emailOptout = UserItemQueries.getEmailOptOut(userItemId);
    String mionetOptout = UserItemQueries.getServiceOptOut(userItemId);
    String payMessageOptout = UserItemQueries.getPayMessageOptOut(userItemId);
    String locale = UserItemQueries.getLocale(userItemId);

    out.writeString(userName);
    out.writeString(StringUtil.isBlank(firstName) ? "" : firstName);
    out.writeString(StringUtil.isBlank(lastName) ? "" : lastName);
    out.writeString(StringUtil.isBlank(email) ? "" : email);

    out.writeInt(userItemId);
    // Signup milliseconds formatted in PST as yyyy-MM-dd HH:mm:ss, the same form used for the
    // trial expiration.
    out.writeString(TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss",
                                          "PST",
                                          signupDate));
    out.writeString(StringUtil.isBlank(locale) ? "" : locale);

    // Each validation code from the edit branch selects its own error section next to the field it
    // concerns.
    out.doSwitchDecision(String.valueOf(invalidLocale));
    out.writeInt(userItemId);

    //write locale options
    writeLocaleOptions(out, localeInfo);

    out.doSwitchDecision(String.valueOf(invalidExpirationDate));

    // The expiration editor appears only for trial statuses. The date shown is recomputed from the
    // in-memory flags, which include any edit made in this request.
    if (BillingStatusUtil.isInTrialStatus(uStatus)) {
      long expireDate = PaymentTransactionProcessor.computeExpireTime(signupDate,
          uStatus, userItemId);
      out.doSwitchDecision("1");
      out.writeString(TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss",
                                            "PST",
                                            expireDate));
      out.writeInt(userItemId);

      writeDateOptions(out);

      if (isAdmin) {
        //adminName
        out.writeString(session.getUsername());
      }
      else {
        out.writeString("");
      }
    }
    else {
      out.doSwitchDecision("0");
    }

    out.writeString((String) hash.getOrDefault(ALLIANCE_KEY, ""));
    out.writeString((String) hash.getOrDefault(ALLIANCE_ID_PARAM, ""));
    // getReferralInfo stores the referral as an Integer, so the cast holds whenever the key
    // exists.
    Object value = hash.get(REFERRAL_KEY);
    String referrer = null;
    // A missing or -1 referral renders as "-1"; any other id renders as a link to this page for
    // that UID.
    if (value == null || ( (Integer) value).intValue() == -1) {
      referrer = "-1";
    }
    else {
      int referralId = ( (Integer) value).intValue();
      String referralName = referralId + "";
      referrer = "<a href=\"/servlet/lorlelin.webTop.server.backend.UserInfo?" +
          USER_ID_PARAM + "=" +
          referralId + "\"><span class=\"BLUEMED\">" + referralName +
          "</font></span>";
    }
    out.writeString(referrer);
    out.doSwitchDecision(String.valueOf(invalidReferral));
    out.writeInt(userItemId);

    Object generationValue = hash.get(GENERATION_KEY);
    // Writes 0 when no referral row was found.
    out.writeInt(generationValue == null ? 0 : ( (Integer) generationValue).intValue());
    out.doSwitchDecision(String.valueOf(invalidGeneration));
    out.writeInt(userItemId);

    //generation options
    writeGenerationOptions(out, setGenerationNumber);

    //status
    String billingStatus = "0";
    Object price = null;
    String status = null;
    
    System.out.println("***UserStatus " +
        "BillingStatusManager.isTrial(uStatus): " +
                       BillingStatusUtil.isInTrialStatus(uStatus));

    // Display precedence: Limited (32) first, then any trial, bit 16, Active (64), VIP (256), Life
    // Time (128) and bit 4; otherwise NO_BILLING_STATUS_LABEL. Only Active switches on the billing
    // section.
    if (uStatus.isFlag32()) {
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(32));
    }
    else if (BillingStatusUtil.isInTrialStatus(uStatus)) {
      // The bit from getStatusTypeCode is looked up like the others; for example, 4096 gives
      // "Trial 45".
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(
          BillingStatusUtil.getStatusTypeCode(uStatus)));
    }
    else if (uStatus.isFlag16()) {
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(16));
    }
    else if (uStatus.isFlag64()) {
      billingStatus = "1";
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(64));
    }
    else if (uStatus.isFlag256()) {
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(256));
    }
    else if (uStatus.isFlag128()) {
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(128));
    }
    else if (uStatus.isFlag4()) {
      status = (String) STATUS_BITS_TO_LABEL.get(new Integer(4));
    }
    else {
      status = NO_BILLING_STATUS_LABEL;
    }

    // "1" opens the billing section and "0" skips it, so the writes inside the if below belong
    // only to the "1" case.
    out.doSwitchDecision(billingStatus);

    if (billingStatus.equals("1")) {
      out.writeString(latestSubscriptionDate);
      out.writeString(paymentPeriod);
      out.writeString(orderNumPageURL);
      out.writeInt(productType);
      out.writeString(promotionCode);
      out.writeString(paymentOption);
      out.writeString(companyName);

      //get the billing address info for this user
      int billingInfoId = UserItemQueries.getBillingInfoIdBySubscription(
          subscriptionID);
      System.out.println("***billingInfoId: " + billingInfoId);
      // Starts empty, so a failed lookup renders every address field as "".
      Hashtable billingAddressHash = new Hashtable();
      Connection con = null;
      try {
        // Uses the connection from getSlaveConnection. It is released on success and closed on
        // SQLException.
        con = ConnectionManager2.getSlaveConnection();
        billingAddressHash =
            UserItemQueries.getBillingAddress(con, userItemId, billingInfoId);
        ConnectionManager2.releaseConnection(con);
      }
      catch (SQLException ex1) {
        ex1.printStackTrace();
        ConnectionManager2.closeConnection(con);
      }
      String address = (billingAddressHash.get("ADDRESS") != null) ?
          (String) billingAddressHash.get("ADDRESS") : "";
      String city = (billingAddressHash.get("CITY") != null) ?
          (String) billingAddressHash.get("CITY") : "";
      String zipCode = (billingAddressHash.get("ZIPCODE") != null) ?
          (String) billingAddressHash.get("ZIPCODE") : "";
      String state = (billingAddressHash.get("STATE") != null) ?
          (String) billingAddressHash.get("STATE") : "";
      String country = (billingAddressHash.get("COUNTRY") != null) ?
          (String) billingAddressHash.get("COUNTRY") : "";
      String phoneNum = (billingAddressHash.get("PHONENUMBER") != null) ?
          (String) billingAddressHash.get("PHONENUMBER") : "";
      String faxNum = (billingAddressHash.get("FAXNUMBER") != null) ?
          (String) billingAddressHash.get("FAXNUMBER") : "";
      // State is written before zip code; this order must match the template's slots.
      out.writeString(address);
      out.writeString(city);
      out.writeString(state);
      out.writeString(zipCode);
      out.writeString(country);
      out.writeString(phoneNum);
      out.writeString(faxNum);
      out.writeString(StringUtil.isBlank(cancellationDate) ? "" : cancellationDate);
      // Cancellation errors render inside the billing section, so they appear only for Active
      // accounts.
      out.doSwitchDecision(String.valueOf(invalidCancellationDate));
      out.writeInt(userItemId);

      writeDateOptions(out);
    }

    // The main status label comes first, then one slot per extra flag. Each slot gets "" when its
    // flag is unset, so the number of slots never changes.
    out.writeString(status);
    // Bit 512 decides which of the two email verification notes is shown.
    if (uStatus.isFlag512()) {
      out.writeString("<br>Email Verified");
    }
    else {
      out.writeString("<br>Email Not Verified");
    }
    if (uStatus.isFlag65536()) {
      out.writeString("<br>Beta User");
    }
    else {
      out.writeString("");
    }
    if (uStatus.isFlag1024()) {
      out.writeString("<br>Test Account");
    }
    else {
      out.writeString("");
    }
    if (uStatus.isFlag32768()) {
      out.writeString("<br>View Only Admin");
    }
    else {
      out.writeString("");
    }
    if (uStatus.isFlag2048()) {
      out.writeString("<br>System Admin");
    }
    else {
      out.writeString("");
    }
    if (uStatus.isFlag8()) {
      out.writeString("<br>Admin");
    }
    else {
      out.writeString("");
    }

    // Viewers without admin type 1 get the status list without its last three entries. For
    // example, 15 minus 3 gives 12 options, ending at Test Account.
    int invisibleSelectionCount = 3;
    if (AdminManager.getAdminTypes(session.getUserItemId()).contains(new Integer(1))){
      invisibleSelectionCount = 0;
    }

    out.doSwitchDecision(String.valueOf(notAdmin));
    out.writeInt(userItemId);

    //write option
    for (int i = 0; out.doContinueLoop(i < STATUS_LABELS.length - invisibleSelectionCount); i++) {
      out.writeString(STATUS_KEYS[i]);
      out.writeString(STATUS_LABELS[i]);
    }

    for (int i = 0; out.doContinueLoop(i < ADMIN_TYPE_LABELS.length); i++) {
      out.writeString(ADMIN_TYPE_KEYS[i]);
      out.writeString(ADMIN_TYPE_LABELS[i]);
    }

    //adminName
    if (isAdmin) {
      out.writeString(session.getUsername());
    }
    else {
      out.writeString("");
    }
    out.writeInt(userItemId);

    // Each opt-out select gets two markers: a non-blank stored value selects the first option, and
    // a blank one selects the second.
    out.writeString(StringUtil.isBlank(allowEmails) ? "" : "selected");
    out.writeString(StringUtil.isBlank(allowEmails) ? "selected" : "");

    out.writeInt(userItemId);
    out.writeString(StringUtil.isBlank(emailOptout) ? "" : "selected");
    out.writeString(StringUtil.isBlank(emailOptout) ? "selected" : "");

    out.writeInt(userItemId);
    out.writeString(StringUtil.isBlank(mionetOptout) ? "" : "selected");
    out.writeString(StringUtil.isBlank(mionetOptout) ? "selected" : "");

    out.writeInt(userItemId);
    out.writeString(StringUtil.isBlank(payMessageOptout) ? "" : "selected");
    out.writeString(StringUtil.isBlank(payMessageOptout) ? "selected" : "");

    out.close();
  }

  /**
   * Reads one user's referral row joined to its alliance. It returns the keys alliance_id,
   * alliance (the company name), referral and generation, with Integer values for the last two.
   * The join drops rows whose alliance id has no alliance record. On any error it prints the trace
   * and returns whatever was put before the error.
   */
  public static Hashtable getReferralInfo(int userItemId) {
    Hashtable hash = new Hashtable();
    Connection con = null;
    PreparedStatement prep = null;
    ResultSet rs = null;
    try {
      con = ConnectionManager2.getSlaveConnection();
      prep = con.prepareStatement(
          "select r.allianceid, a.companyname, r.referral, r.generation from " +
          "userreferralinfo r, alliance a where r.allianceid=a.allianceid and " +
          "r.useritemid=?");
      prep.setInt(1, userItemId);
      rs = prep.executeQuery();
      // Only the first matching row is used.
      if (rs != null && rs.next()) {
        hash.put(ALLIANCE_ID_PARAM, rs.getString(1));
        hash.put(ALLIANCE_KEY, rs.getString(2));
        hash.put(REFERRAL_KEY, new Integer(rs.getInt(3)));
        hash.put(GENERATION_KEY, new Integer(rs.getInt(4)));
      }
      rs.close();
      prep.close();
      ConnectionManager2.releaseConnection(con);
    }
    catch (Throwable ex) {
      ConnectionManager2.closeQuietly(rs, prep, con);
      ex.printStackTrace();
    }

    return hash;
  }

  /**
   * Writes the month, day and year selects, each option as a value and text pair; for example,
   * month option "3" writes "3" twice. Both the expiration and the cancellation editors use it, so
   * both get the same ten years from YEARS.
   */
  public static void writeDateOptions(HtmlMaker out) {
    //write month options
    for (int i = 0; out.doContinueLoop(i < MONTHS.length); i++) {
      out.writeString(MONTHS[i]);
      out.writeString(MONTHS[i]);
    }
    //write day optioins
    for (int i = 0; out.doContinueLoop(i < DAYS.length); i++) {
      out.writeString(DAYS[i]);
      out.writeString(DAYS[i]);
    }
    //write year options
    for (int i = 0; out.doContinueLoop(i < YEARS.length); i++) {
      out.writeInt(YEARS[i]);
      out.writeInt(YEARS[i]);
    }
  }

  /**
   * writes out a list of locales and marks selected one
   */

  public static void writeLocaleOptions(HtmlMaker out, String selected) {
    // Each locale writes three slots: the value, "selected" or "", then the text. Matching uses
    // equals, so it is exact and case-sensitive, and a null or unknown selected value marks
    // nothing.
    Vector localeInfoList = getLocales();
    Object[] kv = null;
    for (int i = 0; out.doContinueLoop(i < localeInfoList.size()); i++) {
      String key = (String) localeInfoList.elementAt(i);
      out.writeString(key);
      if (key.equals(selected)) {
        out.writeString("selected");
      }
      else {
        out.writeString("");
      }
      out.writeString(key);
    }
  }

  /**
   * Returns each distinct non-null locale stored on any user, grouped by the query, in the order
   * the database returns. On error it returns the locales read so far.
   */
  public static Vector getLocales() {
    Vector locales = new Vector();
    Connection conn = null;
    PreparedStatement prep = null;
    ResultSet rs = null;
    try {
      conn = ConnectionManager2.getSlaveConnection();
      prep = conn.prepareStatement(
          "select locale from useritem where locale is not null group by locale");
      rs = prep.executeQuery();
      while (rs != null && rs.next()) {
        locales.add(rs.getString(1));
      }
      rs.close();
      prep.close();
      ConnectionManager2.releaseConnection(conn);
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      ConnectionManager2.closeQuietly(rs, prep, conn);
    }

    return locales;
  }

  /**
   * Uses the same three-slot option format as writeLocaleOptions, over every alliance id from
   * getAllianceIds.
   */
  public static void writeAllianceOptions(HtmlMaker out, String selected) {
    Vector allianceIdList = getAllianceIds();
    Object[] kv = null;
    for (int i = 0; out.doContinueLoop(i < allianceIdList.size()); i++) {
      String key = (String) allianceIdList.elementAt(i);
      out.writeString(key);
      if (key.equals(selected)) {
        out.writeString("selected");
      }
      else {
        out.writeString("");
      }
      out.writeString(key);
    }
  }

  /**
   * Writes options 1 through MAX_GENERATION_OPTION inclusive in the three-slot format. selected
   * must be blank or an integer string. Blank, or a number outside 1 to 10, leaves nothing
   * selected; "4" marks option 4.
   */
  public static void writeGenerationOptions(HtmlMaker out, String selected) {
    int selectedNumber = -1;
    if (!StringUtil.isBlank(selected)) {
      selectedNumber = Integer.parseInt(selected);
    }
    for (int i = 1; out.doContinueLoop(i <= MAX_GENERATION_OPTION); i++) {
      out.writeInt(i);
      if (i == selectedNumber) {
        out.writeString("selected");
      }
      else {
        out.writeString("");
      }
      out.writeInt(i);
    }
  }

  /**
   * Returns every alliance id as a string, in database order. On error it returns the ids read so
   * far.
   */
  public static Vector getAllianceIds() {
    Vector alliances = new Vector();
    Connection conn = null;
    PreparedStatement prep = null;
    ResultSet rs = null;
    try {
      conn = ConnectionManager2.getSlaveConnection();
      prep = conn.prepareStatement("select allianceid from alliance");
      rs = prep.executeQuery();
      while (rs != null && rs.next()) {
        alliances.add(rs.getString(1));
      }
      rs.close();
      prep.close();
      ConnectionManager2.releaseConnection(conn);
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      ConnectionManager2.closeQuietly(rs, prep, conn);
    }

    return alliances;
  }

} /// ~end class
