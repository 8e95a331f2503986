/*
 * Draws a check box glyph by stacking preloaded images. For a JCheckBox it first paints a base
 * image chosen by press and rollover state. For any selected model it then paints a check image on
 * top, either the armed or the plain one.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

public class CheckBoxIcon implements Icon{

	private Image uncheckedImage,checkedImage, checkedArmedImage, rolloverImage, pressedImage;
	public CheckBoxIcon(){
		checkedImage = Icons.loadIcon(Icons.checkedIcon).getImage();
		uncheckedImage = Icons.loadIcon(Icons.uncheckedIcon).getImage();
		rolloverImage = Icons.loadIcon(Icons.rolloverIcon).getImage();
		pressedImage = Icons.loadIcon(Icons.pressedIcon).getImage();
		checkedArmedImage = Icons.loadIcon(Icons.checkedArmedIcon).getImage();
	}
	public void paintIcon(Component c, Graphics g, int x, int y) {
		ButtonModel m = null;
		boolean checked = false, rollover = false, pressed = false, armed = false;
		if(c instanceof JMenuItem){
			m = ((JMenuItem)c).getModel();
		}else if(c instanceof JCheckBox){
			m = ((JCheckBox)c).getModel();
		}
		checked = m.isSelected();
		rollover = m.isRollover();
		pressed = m.isPressed();
		armed = m.isArmed();
		// Menu items skip the base layer and get only the check overlay, so an unselected menu
		// item paints nothing.
		if(c instanceof JCheckBox){
			if(pressed){
				g.drawImage(pressedImage, x, y, null);
			}else if(rollover){
				g.drawImage(rolloverImage, x, y, null);
			}else{
				g.drawImage(uncheckedImage, x, y, null);
			}
		}
		if(checked){
			if(armed){
				g.drawImage(checkedArmedImage, x, y, null);
			}else{
				g.drawImage(checkedImage, x, y, null);
			}
		}
	}

	/**
	 * Both dimensions come from the unchecked image, so the other images are expected to share its
	 * size.
	 */
	public int getIconWidth() {
		return uncheckedImage.getWidth(null);
	}

	public int getIconHeight() {
		return uncheckedImage.getHeight(null);
	}
	
}
