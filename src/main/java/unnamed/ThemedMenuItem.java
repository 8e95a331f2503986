/*
 * A menu item whose text comes from the string table and whose font and optional icon come from
 * the theme. While armed it paints its text in the color it recorded as its background, and
 * otherwise in its recorded foreground. The overridden setForeground and setBackground keep those
 * two recorded colors current. Text and tooltips are passed through the theme's
 * internationalization before display.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ThemedMenuItem extends JMenuItem implements ChangeListener
{
  private Color idleColor = null;
  private Color armedColor = null;
  
  public ThemedMenuItem (RawName key, int fontSlot)
  {
    addChangeListener (this);

    this.setText (UiStrings.getString (key).getValue());
    this.setFont (UiTheme.getFont (fontSlot));
    // The colors are recorded after text and font are set, from whatever foreground and background
    // the item has at that moment.
    idleColor = getForeground();
    armedColor = getBackground();

  } // ctor1


  public ThemedMenuItem (RawName key, int fontSlot, ActionListener listener, JComponent container)
  {
    this.setText (UiStrings.getString (key).getValue());
    this.setFont (UiTheme.getFont (fontSlot));
    idleColor = getForeground();
    armedColor = getBackground();

    addChangeListener (this);
    if (listener != null)
      addActionListener (listener);

    // The item adds itself to the given container, so the caller need not.
    if (container != null)
      container.add (this);

  } // ctor2

  
  public ThemedMenuItem (RawName key, 
                         int fontSlot, 
                         int iconSlot, 
                         ActionListener listener, 
                         JComponent container)
  {
    addChangeListener (this);

    this.setText (UiStrings.getString (key).getValue());
    this.setFont (UiTheme.getFont (fontSlot));
    this.setIcon (Icons.getIcon (iconSlot));
    idleColor = getForeground();
    armedColor = getBackground();

    if (listener != null)
      addActionListener (listener);

    if (container != null)
      container.add (this);

  } // ctor3


  public void setForeground (Color color)
  {
    super.setForeground (color);
    // Recording the color here means the next disarm through stateChanged restores it.
    idleColor = this.getForeground();
  } // setForeground
    
  public void setBackground (Color color)
  {
    super.setBackground (color);
    armedColor = this.getBackground();
  } // setBackground

  public void setText (String text)
  {
    // Text longer than six characters that begins with uppercase <HTML> is passed with the first
    // flag false. All other non-null text, including lowercase tags, is passed with true.
    if ((text != null) && (text.length() > 6) && (text.substring (0,6).equals("<HTML>")))
      super.setText (UiTheme.internationalizeText2(text,false,false));

    else if (text == null)
      super.setText (null);

    else
      super.setText (UiTheme.internationalizeText2(text,true,false));

  } // setText

  
  public void setToolTipText (String tipText)
  {
    if ((tipText != null) && (tipText.length() > 6) && (tipText.substring (0,6).equals("<HTML>")))
      super.setToolTipText (UiTheme.internationalizeText2(tipText,false,false));

    else if (tipText == null)
      super.setToolTipText (null);

    else
      super.setToolTipText (UiTheme.internationalizeText2(tipText,true,false));

  } // setToolTipText

  
  /**
   * Uses the superclass setter, so the recorded colors are not overwritten when the display color
   * is swapped.
   */
  public void stateChanged(ChangeEvent fe)
  {
    if (this.isArmed() == true)
    {
      super.setForeground (armedColor);
    }
    else
    {
      super.setForeground (idleColor);
    }
  } // stateChanged

  
  /**
   * A disabled item turns light gray through the superclass setter, which leaves the recorded idle
   * color unchanged.
   */
  public void setEnabled (boolean enabled)
  {
    super.setEnabled (enabled);

    if (enabled)
      super.setForeground (this.getForeground());
    else
      super.setForeground (Color.lightGray);

  } // setEnabled

} // class ThemedMenuItem
