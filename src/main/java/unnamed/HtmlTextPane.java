/*
 * A JTextPane that renders its content as HTML and derives its CSS for body text and links from
 * the current font. Text is routed through UiTheme internationalisation before display.
 */
package unnamed;

import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HtmlTextPane extends JTextPane{

	public HtmlTextPane(){
		setEditorKit(new HTMLEditorKit());
		setDocument((HTMLDocument) ((HTMLEditorKit) getEditorKit()).createDefaultDocument());
	}
	
	/**
	 * Builds rules such as body{font-size:12pt;font-family:Dialog} plus a matching a rule coloured
	 * from palette slot 3. Bold is added only when the style is exactly BOLD, not BOLD|ITALIC.
	 */
	public void setFont(Font f){
		super.setFont(f);
		if(getEditorKit() instanceof HTMLEditorKit){
			String styleString = "body{font-size:" + f.getSize() + "pt;font-family:" + f.getFamily();
			if(f.getStyle() == Font.BOLD){
				styleString += ";font-weight:bold";
			}
			styleString += "}";
			styleString += "a{font-size:" + f.getSize() + "pt;font-family:" + f.getFamily() + ";color:" + UiTheme.paletteHex(UiTheme.paletteSlot3);
			if(f.getStyle() == Font.BOLD){
				styleString += ";font-weight:bold";
			}
			styleString += "}";
			StyleSheet parsedSheet = parseStyleSheet(styleString);
			StyleSheet whole = new StyleSheet();
			whole.addStyleSheet(parsedSheet);
			((HTMLEditorKit)getEditorKit()).setStyleSheet(whole);
			// A new document is created so the new stylesheet takes effect; this discards the
			// current content, so text must be set after the font.
			setDocument((HTMLDocument) ((HTMLEditorKit) getEditorKit()).createDefaultDocument());
		}
	}
	
	public StyleSheet parseStyleSheet(String css){
		StyleSheet styleSheet = new StyleSheet();
		StringReader sr = new StringReader(css);
		try {
			styleSheet.loadRules(sr, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sr.close();
		return styleSheet;
	}
	
	public void setText(String s){
		// Only text longer than six characters that starts with uppercase <HTML> takes the false
		// flag; lowercase <html> goes to the last branch.
		if(s != null && s.length() > 6 && s.substring(0, 6).equals("<HTML>")){
			super.setText(UiTheme.internationalizeTextWithFont(s, false, false, getFont()));
		}else if(s == null){
			super.setText(null);
		}else{
			super.setText(UiTheme.internationalizeTextWithFont(s, true, false, getFont()));
		}
	}
	
}
