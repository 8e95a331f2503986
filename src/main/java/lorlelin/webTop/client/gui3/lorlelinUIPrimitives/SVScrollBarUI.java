/*
 * Gives Swing scroll bars custom arrow buttons, with icons picked by the scroll bar's orientation,
 * a gradient-filled track and thumb, and a darker thumb while the left mouse button holds it. The
 * UI adds itself as a mouse listener to its scroll bar on install and removes itself on uninstall.
 * mousePressed and mouseReleased set and clear thumbPressed, which paintThumb reads to choose the
 * gradient and whether to add two inner frames. paintThumb then draws a white outline and hands
 * that outline's rectangle to paintThumbPattern, which centres grip lines on it.
 */
package lorlelin.webTop.client.gui3.lorlelinUIPrimitives;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

import unnamed.Icons;

public class SVScrollBarUI extends BasicScrollBarUI implements MouseListener {
    /**
     * The colour fields are static, so every new instance replaces the colours shared by all
     * instances; each instance creates its own button objects.
     */
    private JButton increaseButton;
    private JButton decreaseButton;
    /**
     * Read by the paint methods on every repaint, so a later instance's constructor changes how
     * earlier instances paint.
     */
    private static Color thumbReleasedGradientStartColor;
    private static Color thumbReleasedGradientEndColor;
    private static Color thumbPressedGradientStartColor;
    private static Color thumbPressedGradientEndColor;
    private static Color trackGradientStartColor;
    private static Color trackGradientEndColor;
    private static Color borderColor;
    private static Color thumbLinesHilight;
    private static Color thumbLinesShadow;
    /**
     * Set only by a left press inside the thumb; read by paintThumb.
     */
    private boolean thumbPressed;

    public SVScrollBarUI() {
      super();
      //Инициализация
      borderColor                     = new Color(204, 204, 204);
      increaseButton     = new JButton(Icons.getIcon(Icons.ARROW_DOWN));
      decreaseButton     = new JButton(Icons.getIcon(Icons.ARROW_UP));
      // The increase button gets no top edge, while the decrease button is bordered on all four
      // sides and is one pixel taller.
      increaseButton.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, borderColor));
      decreaseButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor));
      increaseButton.setPreferredSize(new java.awt.Dimension(17, 17));
      decreaseButton.setPreferredSize(new java.awt.Dimension(17, 18));
      thumbReleasedGradientStartColor = new Color(201, 216, 252);
      thumbReleasedGradientEndColor   = new Color(186, 203, 244);
      thumbPressedGradientStartColor  = new Color(167, 190, 245);
      thumbPressedGradientEndColor    = new Color(152, 176, 238);
      trackGradientStartColor         = new Color(243, 241, 236);
      trackGradientEndColor           = new Color(254, 254, 251);
      thumbLinesHilight               = new Color(207, 221, 253);
      thumbLinesShadow                = new Color(0x83, 0x9e, 0xd8);
      thumbPressed = false;
    } //Constructor

    @Override
    public void installUI(JComponent c) {
      // super.installUI stores the component in scrollbar, so the listener can be added only after
      // it.
      super.installUI(c);
      this.scrollbar.addMouseListener(this);
    }

    @Override
    public void uninstallUI(JComponent c) {
      // The listener is removed before delegating, while scrollbar still refers to the component
      // it was added to.
      this.scrollbar.removeMouseListener(this);
      super.uninstallUI(c);
    }

    @Override
    public JButton createIncreaseButton(int orientation) {
      // The orientation argument is ignored and the scroll bar's own orientation decides the icon.
      // The same button object is returned on every call.
      if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
        increaseButton.setIcon(Icons.getIcon(Icons.ARROW_DOWN));
      else
        increaseButton.setIcon(Icons.getIcon(Icons.ARROW_RIGHT));
      return increaseButton;
    }

    @Override
    public JButton createDecreaseButton(int orientation) {
      if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
        decreaseButton.setIcon(Icons.getIcon(Icons.ARROW_UP));
      else
        decreaseButton.setIcon(Icons.getIcon(Icons.ARROW_LEFT));
      return decreaseButton;
    }

    private void paintThumbPattern(Graphics2D g2d, Rectangle thumbBounds) {
      Point middle = new Point((int) thumbBounds.getCenterX(), (int) thumbBounds.getCenterY());
      final int LINES_WIDTH_HALF = 3;
      final int LINES_SHADOW_SIZE = 1;
      //Ниже код для вертикального скроллбара
      g2d.setColor(thumbLinesHilight);
      // Each of the four highlight lines runs from middle.x-3 to middle.x+2 at y offsets -4, -2, 0
      // and +2, and each shadow line is moved one pixel right and down. With a centre of (8,69),
      // the highlights sit at y 65, 67, 69 and 71 across x 5..10, and the shadows at y 66, 68, 70
      // and 72 across x 6..11.
      g2d.drawLine(middle.x - LINES_WIDTH_HALF, middle.y - 4, middle.x + LINES_WIDTH_HALF - LINES_SHADOW_SIZE, middle.y - 4);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF, middle.y - 2, middle.x + LINES_WIDTH_HALF - LINES_SHADOW_SIZE, middle.y - 2);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF, middle.y    , middle.x + LINES_WIDTH_HALF - LINES_SHADOW_SIZE, middle.y);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF, middle.y + 2, middle.x + LINES_WIDTH_HALF - LINES_SHADOW_SIZE, middle.y + 2);
      g2d.setColor(thumbLinesShadow);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF + LINES_SHADOW_SIZE, middle.y - 4 + LINES_SHADOW_SIZE, middle.x + LINES_WIDTH_HALF + LINES_SHADOW_SIZE - LINES_SHADOW_SIZE, middle.y - 4 + LINES_SHADOW_SIZE);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF + LINES_SHADOW_SIZE, middle.y - 2 + LINES_SHADOW_SIZE, middle.x + LINES_WIDTH_HALF + LINES_SHADOW_SIZE - LINES_SHADOW_SIZE, middle.y - 2 + LINES_SHADOW_SIZE);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF + LINES_SHADOW_SIZE, middle.y + LINES_SHADOW_SIZE, middle.x + LINES_WIDTH_HALF + LINES_SHADOW_SIZE - LINES_SHADOW_SIZE, middle.y + LINES_SHADOW_SIZE);
      g2d.drawLine(middle.x - LINES_WIDTH_HALF + LINES_SHADOW_SIZE, middle.y + 2 + LINES_SHADOW_SIZE, middle.x + LINES_WIDTH_HALF + LINES_SHADOW_SIZE - LINES_SHADOW_SIZE, middle.y + 2 + LINES_SHADOW_SIZE);
    }

    @Override
    public void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
      Graphics2D g2d = (Graphics2D) g;
      //Рисуем полосу прокрутки
      Rectangle tmpBounds = new Rectangle(thumbBounds);
      // Shifts the fill one pixel right and narrows it by one. For a thumb of (0,40,17,60) this
      // gives (1,40,16,60).
      tmpBounds.width --;
      tmpBounds.x++;
      GradientPaint gradient;
      // The gradient runs horizontally from absolute x=2 to x=width and does not add tmpBounds.x.
      Point gStart = new Point(2, tmpBounds.height / 2);
      Point gEnd   = new Point(tmpBounds.width, tmpBounds.height / 2);

      gradient = null;
      if (thumbPressed)
        gradient = new GradientPaint(gStart, thumbPressedGradientStartColor, gEnd, thumbPressedGradientEndColor);
      else
        gradient = new GradientPaint(gStart, thumbReleasedGradientStartColor, gEnd, thumbReleasedGradientEndColor);
      g2d.setPaint(gradient);
      g2d.fillRect(tmpBounds.x, tmpBounds.y, tmpBounds.width, tmpBounds.height);
      //Рисуем рамку вокруг полосы прокрутки
      if (thumbPressed) {
        // Ends up as (x+1, y+1, w-2, h-2). Because Graphics.draw strokes width+1 by height+1
        // pixels, the example gives a frame over x 2..16, then a second frame one pixel further
        // in.
        Rectangle bounds = new Rectangle(tmpBounds);
        bounds.height --;
        bounds.width --;
        bounds.translate(1,1);
        bounds.height --;
        bounds.width --;
        g2d.setColor(new Color(0x83, 0x9b, 0xd4));
        g2d.draw(bounds);
        bounds.translate(1,1);
        bounds.height --;
        bounds.width --;
        g2d.setColor(new Color(0x94, 0xa9, 0xd7));
        g2d.draw(bounds);
      }
      Rectangle borderBounds = new Rectangle(tmpBounds);
      // Shrinking by one makes the stroked outline cover the fill's outer edge exactly:
      // (1,40,15,59) strokes x 1..16 and y 40..99. The pattern is centred on this rectangle, at
      // (8,69).
      borderBounds.width --;
      borderBounds.height --;
      g2d.setColor(Color.WHITE);
      g2d.draw(borderBounds);

      paintThumbPattern(g2d, borderBounds);
    }

    @Override
    public void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
      Graphics2D g2d = (Graphics2D) g;
      Point gStart = new Point(0, trackBounds.height / 2);
      Point gEnd   = new Point(trackBounds.width, trackBounds.height / 2);
      GradientPaint gPaint = new GradientPaint(gStart, trackGradientStartColor, gEnd, trackGradientEndColor);
      g2d.setPaint(gPaint);
      g2d.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
      //Вычерчиваем рамку
      Rectangle bounds = new Rectangle(trackBounds);
      // The outline starts one pixel above the track and, with draw's extra pixel, ends at
      // y+height. A track of (0,17,17,200) is outlined from y 16 to 217.
      bounds.y--;
      bounds.height++;
      g2d.setColor(borderColor);
      g2d.draw(bounds);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Both the event point and getThumbBounds are in the scroll bar's coordinates, because the
      // listener is on the scroll bar. Other buttons and presses on the track leave the flag
      // unchanged.
      if ((getThumbBounds().contains(e.getPoint())) && (e.getButton() == MouseEvent.BUTTON1)) {
        thumbPressed = true;
        // Repaints so that the pressed gradient and frames show at once.
        this.scrollbar.repaint();
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      // Any left-button release clears the flag, wherever the pointer is.
      if (e.getButton() == MouseEvent.BUTTON1)
        thumbPressed = false;
    }
}
