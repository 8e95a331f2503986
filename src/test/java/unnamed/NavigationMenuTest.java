package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The admin navigation menu filled into Menu.html. */
class NavigationMenuTest {

	@Test
	void memberMenuMarksTheCurrentItemAndShowsItsChildren() {
		String menu = NavigationMenu.getInstance().getMenuHtml(NavigationMenu.ID_CHANGE_PASSWORD, true, 0).toString();
		assertTrue(menu.contains("<li class=\"level1 current\"><a href=\"/servlet/lorlelin.webTop.server.webPage.servlet.EditPassword\">Change&nbsp;Admin&nbsp;Password</a></li>"), menu);
		assertTrue(menu.contains("<li class=\"level0\"><a href=\"/servlet/lorlelin.webTop.server.webPage.servlet.MyAccount?loginurl=support/myAccountLogin.jsp\">My&nbsp;Admin&nbsp;Account</a></li>"), menu);
		assertTrue(menu.endsWith("</ul>\n"), menu);
	}

	@Test
	void guestsDoNotSeeMemberItems() {
		String guest = NavigationMenu.getInstance().getMenuHtml(NavigationMenu.ID_CHANGE_PASSWORD, false, 0).toString();
		assertFalse(guest.contains("EditPassword"), guest);
		assertTrue(guest.contains("My&nbsp;Admin&nbsp;Account"), guest);
		assertNull(NavigationMenu.getInstance().getMenuHtml(9999, true, 0));
	}

	@Test
	void onlyTheRequestedAdminItemIsMarkedCurrent() {
		String menu = NavigationMenu.getInstance().getMenuHtml(NavigationMenu.ID_SIGNUP_TRACKING, true, NavigationMenu.FLAG_MIAAT).toString();
		assertTrue(menu.contains("<li class=\"level1 current\"><a href=\"/servlet/lorlelin.webTop.server.backend.TotalSignupTracking\">Signup&nbsp;Tracking</a></li>"), menu);
		assertTrue(menu.contains("<li class=\"level1\"><a href=\"/fastMark/fastMark.jsp\">FastMark</a></li>"), menu);
	}
}
