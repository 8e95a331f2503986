package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import lorlelin.webTop.client.apps.TheApp;

public class HelpPanel extends RoundedBorderPanel implements HyperlinkListener, ActionListener { 

  /**
   * Reads back the GridBagLayout handed to super in the constructor; field initializers run after
   * super(), so the cast sees that layout.
   */
  private GridBagLayout layout = (GridBagLayout)getLayout();
  
  // main panel holder
  private RoundedBorderPanel mainPanel;
  private GridBagLayout mainLayout;
  
  // help content area
  private LinkTextPane helpPane;
  
  // button area
  private JPanel buttonPanel;
  private AntialiasedLabel dontShowCheckBox;
  private CustomButton closeButton;
  private CustomButton homeButton;
  
  // frame sizes
  private int width;
  private int height;

  /**
   * Builds the sidebar help panel and loads the localized home page at once. The width and height
   * given here are also what getMinimumSize reports.
   */
  public HelpPanel(int width, int height) {
    
    // super panel  
    super(new GridBagLayout());
    setOpaque(false);
    
    // save for sizes
    this.width = width;
    this.height = height;
    
    // init components
    initComponents();
    // Kept in step with getMinimumSize, which returns the same saved width and height whatever is
    // set later.
    setMinimumSize(new Dimension(this.width, this.height));
    
    
  }
  
  /**
   * The close button's visibility follows the panel's, so hiding the panel also hides the button
   * explicitly.
   */
  public void setVisible(boolean aFlag) {
    super.setVisible(aFlag);
    closeButton.setVisible(aFlag);
  }
  
  
  /**
   * Builds the top strip with home button, header label and close button in one row, then places
   * the strip in row 0 of the main panel. mainPanel and mainLayout must exist before this runs, so
   * initComponents creates them first.
   */
  private void buildButtonPanel() {

    // local vars
    GridBagLayout gbl = new GridBagLayout();
    
    // create button panel
    buttonPanel = new JPanel(gbl);
    buttonPanel.setOpaque(false);
    // Draws only a one pixel gray line under the strip, as a separator above the help content.
    buttonPanel.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.gray));

    // create header label
    dontShowCheckBox = new AntialiasedLabel(UiStrings.helpHeaderText, UiTheme.fontSlot22, 0);
    dontShowCheckBox.setForeground(UiTheme.paletteColor(UiTheme.linkColor));
    dontShowCheckBox.setAntialias(true);
    dontShowCheckBox.setOpaque(false);
    
    // create buttons
    closeButton = new CustomButton(UiStrings.helpButtonText, UiStrings.closeHelpText, UiTheme.fontSlot4, Icons.closeIcon);
    closeButton.setBorder(null);
    closeButton.setFocusPainted(true);
    closeButton.addActionListener(this);
    closeButton.setOpaque(false);
    setHandCursor(closeButton, Icons.handCursorIcon);
    
    // homeButton must exist before loadPage is first called from buildHelpPane, since loadPage
    // sets its enabled state.
    homeButton = new CustomButton(UiStrings.helpButtonText, UiStrings.helpHomeText, UiTheme.fontSlot4, Icons.homeIcon);
    homeButton.setBorder(null);
    homeButton.setOpaque(false);
    homeButton.setFocusPainted(true);
    homeButton.addActionListener(this);
    setHandCursor(homeButton, Icons.handCursorIcon);
    
    // add to panel
    buttonPanel.add(closeButton);
    buttonPanel.add(homeButton);
    buttonPanel.add(dontShowCheckBox);

    // constraints

    // home button
    GridBagConstraints c = 
        new GridBagConstraints(0, 0, 1, 1, 0, 100, GridBagConstraints.NORTHWEST,
                               GridBagConstraints.VERTICAL, new Insets(-2, 0, 5, 0), 0, 0);

    gbl.setConstraints(homeButton, c);
    
    // header label
    c =
      new GridBagConstraints(1, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                             new Insets(-2, -10, 4, 0), 0, 0);
    
    gbl.setConstraints(dontShowCheckBox, c);
    
    // close button
    c = 
        new GridBagConstraints(2, 0, 1, 1, 0, 100, GridBagConstraints.NORTHEAST,
                               GridBagConstraints.VERTICAL, new Insets(4, 0, 0, 0), 0, 0);

    gbl.setConstraints(closeButton, c);
    
    // add to main panel
    mainPanel.add(buttonPanel);
    
    // constraints
    
    // button panel
    c = 
        new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.NORTH,
                               GridBagConstraints.HORIZONTAL, new Insets(6, 10, 0, 5), 0, 0);

    mainLayout.setConstraints(buttonPanel, c);
    
  }
  
  /**
   * Puts a custom cursor on the component, named "custom_hand" with its hotspot at (16, 1).
   * hyperlinkUpdate checks that name before following a link.
   */
  private void setHandCursor(Component component, int id_icon) {
    
    ImageIcon icon = Icons.getIcon(id_icon);
    
    component.setCursor(Toolkit.getDefaultToolkit().createCustomCursor (icon.getImage(),
                                                            new Point(16, 1),
                                                            "custom_hand"));
  }
  
  
  /**
   * Order matters here: the main panel and layout come first, then the button strip (which creates
   * homeButton), then the help pane, whose first loadPage uses homeButton.
   */
  private void initComponents() {
    
    mainLayout = new GridBagLayout();
    mainPanel = new RoundedBorderPanel(mainLayout);
    mainPanel.setRadius(40);
    mainPanel.setBorderStyle(Color.gray, 1);
    mainPanel.setGradientColors(8, UiTheme.gradientStartColor, 4, UiTheme.gradientEndColor);
    
    // button panel
    buildButtonPanel();
    
    // build help htm panel
    buildHelpPane();
    
    // panel holder
    add(mainPanel);
    
    // constraints
    GridBagConstraints c =
      new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                             new Insets(0, 0, 0, 0), 0, 0);
    
    layout.setConstraints(mainPanel, c);
    
    
  }
  
  /**
   * Builds a new style sheet from three sources: the document's own rules, the localized
   * homepage.css and UiTheme.css. It is installed on the editor kit before each page load.
   */
  private void applyStyleSheets() {
    
    // get document
    HTMLDocument doc = ((HTMLDocument)helpPane.getDocument());
        
    // load page stylesheet
    StyleSheet ss = loadStyleSheet(TheApp.getResourceAsInputStream("/strings/HelpWeb/" +
                                   UiTheme.getLanguageCode()+ "/" + "homepage.css"));
    
    // load default frame stylesheet
    StyleSheet def = loadStyleSheet(UiTheme.css);
    
    // create new stylesheet
    StyleSheet css = new StyleSheet();
    
    // add document rules
    css.addStyleSheet(doc.getStyleSheet());
    
    // add rules & defaults
    css.addStyleSheet(ss);
    css.addStyleSheet(def);
    
    // set editor kit
    ((HTMLEditorKit)helpPane.getEditorKit()).setStyleSheet(css);
  }
  
  
  /**
   * Builds the read-only HTML pane with the home page already loaded, wrapped in a transparent
   * scroller with custom scroll bars.
   */
  private void buildHelpPane() {
    
    // create panel
    helpPane = new LinkTextPane();
    helpPane.setEditable(false);
    helpPane.setEditorKit(new HTMLEditorKit());
    helpPane.addHyperlinkListener(this);
    helpPane.setOpaque(false);
    // A null cursor means the pane takes its parent's cursor. It is reset again after the load, in
    // case the page load changes it.
    helpPane.setCursor(null);
    
    // load home page
    loadPage(getHomeUrl());
    
    // reset cursor
    helpPane.setCursor(null);
    
    // scroller
    JScrollPane scroller = new JScrollPane(helpPane,
                                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    scroller.setOpaque(false);
    scroller.getViewport().setOpaque(true);
    // The viewport is opaque, and its painting is handed to a UI object that is given the main
    // panel.
    scroller.getViewport().setUI(new ContentViewportUI(mainPanel));
    
    // no border
    scroller.setBorder(null);
    
    // set scroll bar
    scroller.setVerticalScrollBar(new AutoScrollBar(AutoScrollBar.VERTICAL));
    scroller.setHorizontalScrollBar(new AutoScrollBar(AutoScrollBar.HORIZONTAL));
    // Each arrow click scrolls 5 pixels and each page click 150 pixels.
    scroller.getVerticalScrollBar().setUnitIncrement(5);
    scroller.getVerticalScrollBar().setBlockIncrement(150);
    
    
    // add to main panel
    mainPanel.add(scroller);
    
    // constraints
    GridBagConstraints c =
      new GridBagConstraints(0, 1, 2, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                             new Insets(5, 5, 15, 5), 0, 0);
    
    mainLayout.setConstraints(scroller, c);
    
  }
  
  // load style sheet
  public StyleSheet loadStyleSheet(InputStream styleSheetContent) {
    StyleSheet ss = new StyleSheet();
    BufferedReader r = new BufferedReader(new InputStreamReader(styleSheetContent));
    try {
      ss.loadRules(r, null);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    try {
      r.close();
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return ss;
  }
  
  // load style sheet
  public StyleSheet loadStyleSheet(String styleSheetContent) {
    StyleSheet ss = new StyleSheet();
    StringReader r = new StringReader(styleSheetContent);
    try {
      ss.loadRules(r, null);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    r.close();
    return ss;
  }
  
  /**
   * Swaps the language code into the quick help URL template and resolves it as an application
   * resource. The result can be null if no resource matches.
   */
  private URL getHomeUrl() {
  
    // local vars
    URL url = null;
    
    // get url string
    String url_home = URLManager.substituteInUrl("URL_QUICK_HELP","%%ISO_LOCALE_CODE%%", UiTheme.getLanguageCode());
    
    // get resource
    url = TheApp.getResource(url_home);
    
    return url;
  }
  
  private void openInBrowser(URL url) {
    TheApp.getTheAppUser().openURL(url.toString (), true);
  }
  
  
  /**
   * Styles are merged again before every load. The home button is disabled only while the home
   * page itself is shown. IO errors are only printed, and the pane keeps its current page.
   */
  private void loadPage(URL url) {
  
    try {
      
      // apply stylesheets
      applyStyleSheets();
      
      // set page
      helpPane.setPage(url);
      
      // set home button state
      if (url.equals(getHomeUrl()))
        homeButton.setEnabled(false);
      else
        homeButton.setEnabled(true);
      
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    
  }
  
  // handle hyperlink events
  public void hyperlinkUpdate(HyperlinkEvent e) {
    
    // Activate link 
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) { 
      
      // Links are followed only while the pane's cursor is the custom hand cursor. The name is
      // compared with ==, so it depends on string identity.
      if(e.getURL() != null && helpPane.getCursor().getName() == "custom_hand") {
        
        // get page from dynamic URL
        String strNewFile = e.getURL().getFile();
        
        // no file part? then load it in the pane
        if (strNewFile.length() == 0)
          loadPage(e.getURL());
        
        // Not an else: this runs after the empty-path load above, but is skipped because the
        // length is still zero.
        if (strNewFile.length() > 0) {
          
          // name of the linked file
          strNewFile = new File(strNewFile).getName();
          
          // get positon of extension
          int intExtension = strNewFile.lastIndexOf('.');
          
          // open in a browser if the link targets "_blank" or is not a web page
          // we define a webpage as a .html or .htm file
          
          // see if we have the target attribute set to open up in a different window
          Object objTarget = ((SimpleAttributeSet)e.getSourceElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.TARGET);
          
          // if we have a target then we open up in a different window/browser
          if (objTarget != null && objTarget.equals("_blank"))
            openInBrowser(e.getURL());
          
          // if we have no extension then we navigate 
          else if(intExtension == -1) {
            loadPage(e.getURL());
          }
          
          // we have an extension
          else {
            
            // strip off extension
            strNewFile = strNewFile.substring(intExtension );
            
            // if it is an html web page extension then we load it
            if((!strNewFile.equals(".html")) && (!strNewFile.equals(".htm")))
            {
              // otherwise we launch a browser
              openInBrowser(e.getURL());
            }
            else
              loadPage(e.getURL());
          }
          
        }
      }
      
    }
    else {
      // enter on link
      if(e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
        
        // if there is an element then enable underline and color
        if(e.getSourceElement() != null)
        {
          // Highlights the whole parent element of the link, not only the link text.
          Element el = e.getSourceElement().getParentElement();
          
          int startOff = el.getStartOffset();
          int endOff = el.getEndOffset();
          
          try {
            
            // if it is nothing but a line break then leave
            if(e.getSourceElement().getDocument().getText(startOff, endOff - startOff).equals(" \n"))
              return;
          }
          catch (BadLocationException ex) {
            ex.printStackTrace();
          }
          
          // set attribute character set
          SimpleAttributeSet attr = new SimpleAttributeSet();
          StyleConstants.setUnderline(attr, true);
          StyleConstants.setForeground(attr, UiTheme.paletteColor(UiTheme.linkHoverColor));
          ((HTMLDocument)el.getDocument()).setCharacterAttributes(startOff, endOff - startOff -1, attr, false);
        }
      }
      // exited link
      else if(e.getEventType() == HyperlinkEvent.EventType.EXITED)
      {
        // if there is an element then disable underline and change color
        if(e.getSourceElement() != null)
        {
          Element el = e.getSourceElement().getParentElement();
          
          int startOff = el.getStartOffset();
          int endOff = el.getEndOffset();
          
          try {
            // if it is nothing but a line break then leave
            if(e.getSourceElement().getDocument().getText(startOff, endOff - startOff).equals(" \n"))
              return;
          }
          catch (BadLocationException ex) {
            ex.printStackTrace();
          }
          
          // set attribute character set
          SimpleAttributeSet attr = new SimpleAttributeSet();
          StyleConstants.setUnderline(attr, false);
          StyleConstants.setForeground(attr, UiTheme.paletteColor(UiTheme.linkColor));
          ((HTMLDocument)el.getDocument()).setCharacterAttributes(startOff, endOff - startOff-1, attr, false);
        }
      }
    }
    
  }
  
  // action buttons
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      // Close hides the whole sidebar through the home frame, not just this panel.
      HomeFrame.getInstance().setSidebarVisible(false);
    }
    else if (e.getSource() == homeButton) {
      loadPage(getHomeUrl());
    }
    
  }
  
  public Dimension getMinimumSize() {
    return new Dimension(width, height);
  }
  
  
  /**
   * Opens the panel at 100 by 100 in a plain 500 by 500 frame for viewing on its own.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.setSize(500, 500);
    frame.setContentPane(new HelpPanel(100, 100));
    frame.show();
  }
  
}
