/*
 * A JPanel that paints its own background: a two-color gradient clipped to a rounded rectangle, an
 * optional background icon, and a border outline when a radius and border width are both set. The
 * Swing opaque flag stays false from the constructor. The overridden setOpaque only decides
 * whether the gradient is filled. Style setters only store fields. paintComponent builds the clip
 * from getBorderShape, calls paintBackground (gradient, then icon) and restores the antialiasing
 * and stroke hints. resetStyle returns every style field to its default.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicPanelUI;

public class RoundedBorderPanel extends JPanel {
  /**
   * Value that paintIcon checks to choose tiling instead of one placed image.
   */
  public static final int TILE_ALIGN     = 1313;
  /**
   * Equals SwingConstants.CENTER, which is 0, so both select centered placement.
   */
  private static final int ALIGN_CENTER = 0;
  
  /**
   * When a flag is false, getBorderShape adds a rectangle over that corner's rounded cut-out, so
   * the corner is drawn square. When it is true, the rounded corner stays.
   */
  private boolean squareTopLeft;
  private boolean squareTopRight;
  private boolean squareBottomLeft;
  private boolean squareBottomRight;

  private int   radius;
  private Color borderColor;
  private int   borderWidth;

  /**
   * Holds a SwingConstants compass value that gradientPoint turns into a pixel position.
   */
  private int gradientStartPoint;
  private Color gradientStartColor;
  private int gradientEndPoint;
  private Color gradientEndColor;

  private int imageAlignment;
  private ImageIcon    backgroundIcon;
  private int iconOffsetX = 0;
  private int iconOffsetY = 0;

  /**
   * Set only by the overridden setOpaque. When true, the gradient fill is skipped but the icon is
   * still drawn.
   */
  private boolean transparent;

  public RoundedBorderPanel(LayoutManager manager) {
    super(manager);
    // Calls JPanel's setOpaque directly, bypassing the override. Swing therefore never fills the
    // background, and transparent stays false.
    super.setOpaque(false);
    this.iconOffsetX = 0;
    this.iconOffsetY = 0;
    // Installed before resetStyle so that getBackground returns the color from the look-and-feel
    // defaults when the gradient colors are taken.
    setUI(new BasicPanelUI());
    resetStyle();
  	}

  
  public RoundedBorderPanel(LayoutManager manager, int radius) {
    super(manager);
    super.setOpaque(false);
    this.iconOffsetX = 0;
    this.iconOffsetY = 0;
    setUI(new BasicPanelUI());
    resetStyle();
    // Set after resetStyle, because resetStyle puts the radius back to 0.
    this.radius = radius;
  	}
  
  
  public void setGradientIds(int startAngle, int startColor, int endAngle, int endColor) {
    this.gradientStartPoint = startAngle;
    this.gradientEndPoint = endAngle;

    // Resolves palette slot ids to colors once, when the setter is called.
    this.gradientStartColor = UiTheme.paletteColor(startColor);
    this.gradientEndColor = UiTheme.paletteColor(endColor);
  	}

  
  public void setGradientColors(int startAngle, Color startColor, int endAngle, Color endColor) {
    this.gradientStartPoint = startAngle;
    this.gradientEndPoint = endAngle;

    this.gradientStartColor = startColor;
    this.gradientEndColor = endColor;
  	}

  
  public void setIconOffset(int xOffset, int yOffset) {
    this.iconOffsetX = xOffset;
    this.iconOffsetY = yOffset;
  	}

  
  public void setBackgroundImage(int icon, int align) {
    this.imageAlignment = align;
    this.backgroundIcon = Icons.getIcon(icon);
  	}
  
  
  public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
    this.squareTopLeft     = topLeft;
    this.squareTopRight    = topRight;
    this.squareBottomLeft  = bottomLeft;
    this.squareBottomRight = bottomRight;
  	}
  
  
  /**
   * Also makes the gradient a flat fill of bg from NORTH_WEST to SOUTH_EAST. Any earlier gradient
   * is lost, so gradient setters must be called after this one.
   */
  public void setBackground(Color bg) {
    super.setBackground(bg);

    this.gradientStartPoint = SwingConstants.NORTH_WEST;
    this.gradientStartColor = getBackground();
    this.gradientEndPoint = SwingConstants.SOUTH_EAST;
    this.gradientEndColor = getBackground();
  	}
  
  
  /**
   * Shrinks a rounded rectangle by the border insets plus shellSize on each side, then adds a
   * radius-sized filler rectangle at each corner whose flag is false. Example: a 100x50 panel with
   * radius 10, no border and shellSize 0 gives a rounded rectangle (0,0,99,49) plus a filler
   * (0,0,10,10) at the top left. With shellSize 1 these become (1,1,97,47) and (1,1,8,8).
   */
  public Area getBorderShape(int shellSize) {
    Insets insets = null;

    if (getBorder()!=null) insets = getBorder().getBorderInsets(null);
    else                   insets = new Insets(0, 0, 0, 0);

    Area area = new Area(new RoundRectangle2D.Double(insets.left+shellSize,insets.top+shellSize,getWidth()-1-(shellSize*2)-insets.right-insets.left,getHeight()-1-(shellSize*2)-insets.bottom-insets.top,this.radius,this.radius));
    Area subArea = new Area();
    if (!this.squareTopLeft) subArea.add(new Area(new Rectangle(insets.left+shellSize,insets.top+shellSize,this.radius-(shellSize*2)-insets.right-insets.left,this.radius-(shellSize*2)-insets.bottom-insets.top)));
    if (!this.squareTopRight) subArea.add(new Area(new Rectangle(insets.left+shellSize+getWidth()-1-this.radius,insets.top+shellSize,this.radius-(shellSize*2)-insets.right-insets.left,this.radius-(shellSize*2)-insets.bottom-insets.top)));
    if (!this.squareBottomLeft) subArea.add(new Area(new Rectangle(insets.left+shellSize,insets.top+shellSize+getHeight()-1-this.radius,this.radius-(shellSize*2)-insets.right-insets.left,this.radius-(shellSize*2)-insets.bottom-insets.top)));
    if (!this.squareBottomRight) subArea.add(new Area(new Rectangle(insets.left+shellSize+getWidth()-1-this.radius,insets.top+shellSize+getHeight()-1-this.radius,this.radius-(shellSize*2)-insets.right-insets.left,this.radius-(shellSize*2)-insets.bottom-insets.top)));

    Area shape = new Area();
    shape.add(area);
    shape.add(subArea);

    return shape;
  	}
  
  
  /**
   * The caller sets the clip first; area is used only for the gradient fill.
   */
  public void paintBackground(Graphics g, Area area) {
    if (!this.transparent) paintGradient(g, area);
    paintIcon(g);
  	}
  
  
  /**
   * Does not reach Swing's opaque flag; it only controls painting in paintBackground and
   * paintComponent.
   */
  public void setOpaque(boolean opaque) {
    this.transparent = !opaque;
  	}
  
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    // The stroke and antialiasing hints are saved here and put back at the end. The clip is not
    // restored.
    Object prevStrokePaintStyle = g2d.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);

    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    Area prevClip = new Area(g.getClip());
    Object prevRendering = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Insets insets = null;
    if (getBorder()!=null) insets = getBorder().getBorderInsets(null);
    else                   insets = new Insets(0, 0, 0, 0);

    // A rounded rectangle one pixel larger on each side than the inset bounds; it is used only in
    // the bordered branch.
    Area trayArea = new Area(new RoundRectangle2D.Double(insets.left-1,insets.top-1,getWidth()+1-insets.right-insets.left,getHeight()+1-insets.bottom-insets.top,this.radius,this.radius));
    // Without a radius or border width, the background fills shape 0. When not transparent, an
    // outline in the background color is also drawn with the clip shifted up and left by one
    // pixel, then shifted back.
    if ((this.radius==0) || (this.borderWidth<=0)) {
      Area area = getBorderShape(0);
      area.intersect(prevClip);
      g.setClip(area);
      paintBackground(g, area);

      g.setColor(getBackground());
      if (!this.transparent) {
        area = getBorderShape(0);
        area.intersect(prevClip);
        area.transform(AffineTransform.getTranslateInstance(-1, -1));
        g.setClip(area);         
        g2d.draw(new Area(new RoundRectangle2D.Double(insets.left,insets.top,getWidth()-2-insets.right-insets.left,getHeight()-2-insets.bottom-insets.top,this.radius,this.radius)));
        area.transform(AffineTransform.getTranslateInstance(1, 1));
        g.setClip(area);
        }
      }
    else {      
      // Shape 1 keeps the fill one pixel inside the border line drawn later.
      Area area = getBorderShape(1);
      area.intersect(prevClip);
      g.setClip(area);
      paintBackground(g, area);

      area = getBorderShape(0);
      area.intersect(prevClip);
      g.setClip(area);
      // The square-corner rectangles are removed from the clip while the rounded outline is drawn,
      // and outlines are drawn at those corners. The rectangles are then added back into the clip.
      Area subArea = new Area();
      if (!this.squareTopLeft    ) subArea.add(new Area(new Rectangle(insets.left+1,insets.top+1,this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top)));
      if (!this.squareTopRight   ) subArea.add(new Area(new Rectangle(insets.left+getWidth()-2-(this.radius*1),insets.top+1,this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top)));
      if (!this.squareBottomLeft ) subArea.add(new Area(new Rectangle(insets.left+1,insets.top+getHeight()-2-(this.radius*1),this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top)));
      if (!this.squareBottomRight) subArea.add(new Area(new Rectangle(insets.left+getWidth()-2-(this.radius*1),insets.top+getHeight()-2-(this.radius*1),this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top)));
      area.add(trayArea);
      area.subtract(subArea);
      area.intersect(new Area(g.getClip()));
      g.setClip(area);

      g.setColor(this.borderColor);
      // The outline is inset by one pixel and is four pixels narrower than the panel minus insets,
      // so it stays inside the clip built above.
      g2d.draw(new Area(new RoundRectangle2D.Double(insets.left+1,insets.top+1,getWidth()-4-insets.right-insets.left,getHeight()-4-insets.bottom-insets.top,this.radius,this.radius)));

      if (!this.squareTopLeft    ) g.drawRect(insets.left,insets.top,this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top);
      if (!this.squareTopRight   ) g.drawRect(insets.left+getWidth()-2-(this.radius*1),insets.top,this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top);
      if (!this.squareBottomLeft ) g.drawRect(insets.left,insets.top+getHeight()-2-(this.radius*1),this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top);
      if (!this.squareBottomRight) g.drawRect(insets.left+getWidth()-2-(this.radius*1),insets.top+getHeight()-2-(this.radius*1),this.radius*1-insets.right-insets.left,this.radius*1-insets.bottom-insets.top);

      area.add(subArea);
      area.intersect(new Area(g.getClip()));
      g.setClip(area);
      }

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevRendering);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, prevStrokePaintStyle);
  	}
  
  
  private void paintGradient(Graphics g, Area area) {
    Graphics2D g2d = (Graphics2D) g;

    // Start and end points are recomputed from the current size on every paint, so the gradient
    // follows resizing.
    Point startPt = this.gradientPoint(this.gradientStartPoint);
    Point endPt   = this.gradientPoint(this.gradientEndPoint);

    GradientPaint gp = new GradientPaint( startPt, this.gradientStartColor, endPt, this.gradientEndColor );
    g2d.setPaint(gp);
    g2d.fill(area);
  	}

  
  /**
   * The offsets are applied only to the four single-image placements; tiling ignores them. An
   * alignment value not handled by any case draws nothing.
   */
  private void paintIcon(Graphics g) {
    if (this.backgroundIcon!=null) {
      switch(this.imageAlignment) {
        case ALIGN_CENTER:
          // Centers the icon, then shifts it by the offsets. A 40x20 icon on a 100x50 panel is
          // drawn at (30,15) plus the offsets.
          g.drawImage(this.backgroundIcon.getImage(),(getWidth()/2)-(this.backgroundIcon.getIconWidth()/2)+this.iconOffsetX,(getHeight()/2)-(this.backgroundIcon.getIconHeight()/2)+this.iconOffsetY,null);
          break;
        case SwingConstants.NORTH_WEST:
          g.drawImage(this.backgroundIcon.getImage(),getInsets().left+this.iconOffsetX,getInsets().top+this.iconOffsetY,null);
          break;
        case SwingConstants.SOUTH_WEST:
          g.drawImage(this.backgroundIcon.getImage(),getInsets().left+this.iconOffsetX,getHeight()-this.backgroundIcon.getIconHeight()+this.iconOffsetY,null);
          break;
        case SwingConstants.SOUTH_EAST:
          g.drawImage(this.backgroundIcon.getImage(),getWidth()-this.backgroundIcon.getIconWidth()+this.iconOffsetX,getHeight()-this.backgroundIcon.getIconHeight()+this.iconOffsetY,null);
          break;
        case TILE_ALIGN:
          paintTiledIcon(g);
          break;
        }
      }
  	}
  
  
  private void paintTiledIcon(Graphics g) {
    int iconWidth  = this.backgroundIcon.getIconWidth();
    int iconHeight = this.backgroundIcon.getIconHeight();
    // One extra tile in each direction covers the remainder. A 100x50 panel with a 30x30 icon
    // gives 4 columns (a 120-pixel row) and 2 rows.
    int yTiles     = (getHeight()/iconHeight)+1;
    int xTiles     = (getWidth()/iconWidth)+1;
    Image image    = this.backgroundIcon.getImage();

    // One row of tiles is built off-screen and then drawn repeatedly
    Image buffer = createImage(iconWidth*xTiles,iconHeight);
    Graphics bg = buffer.getGraphics();

    for(int counter0=0;counter0<xTiles;counter0++) {
      bg.drawImage(image,counter0*iconWidth,0,null);
      }

    for(int counter1=0;counter1<yTiles;counter1++) {
      g.drawImage(buffer,0,counter1*iconHeight,null);
      }
    }

  
  /**
   * Maps a SwingConstants compass value onto the panel bounds. On a 200x100 panel, NORTH_EAST
   * gives (200,0) and SOUTH gives (100,100). Unknown values fall back to the center.
   */
  private Point gradientPoint(int style) {
    Point point;

    switch(style) {
      case SwingConstants.CENTER		   : point = new Point( getWidth()/2, getHeight()/2 ); break;
      case SwingConstants.NORTH 		   : point = new Point( getWidth()/2, 0);              break;
      case SwingConstants.NORTH_EAST : point = new Point( getWidth(),   0);              break;
      case SwingConstants.EAST       : point = new Point( getWidth(), getHeight()/2 );   break;
      case SwingConstants.SOUTH_EAST : point = new Point( getWidth(), getHeight() );     break;
      case SwingConstants.SOUTH      : point = new Point( getWidth()/2, getHeight() );   break;
      case SwingConstants.SOUTH_WEST : point = new Point( 0, getHeight() );              break;
      case SwingConstants.WEST 		  : point = new Point( 0, getHeight()/2);             break;
      case SwingConstants.NORTH_WEST : point = new Point( 0, 0 );                        break;      
      default				: point = new Point( getWidth()/2, getHeight()/2 );
      }

    return point;
  	}
  
  
  public void resetStyle() {
    this.gradientStartPoint = SwingConstants.NORTH_WEST;
    // Both gradient ends take the current background, so the default gradient is a flat fill.
    this.gradientStartColor = getBackground();
    this.gradientEndPoint = SwingConstants.SOUTH_EAST;
    this.gradientEndColor = getBackground();

    this.squareTopLeft     = true;
    this.squareTopRight    = true;
    this.squareBottomLeft  = true;
    this.squareBottomRight = true;

    this.imageAlignment = ALIGN_CENTER;
    this.backgroundIcon = null;

    this.radius = 0;
    this.borderColor = Color.black;
    this.borderWidth = 0;
  	}
  
  
  public void setRadius(int radius) {
    this.radius = radius;
  	}
  
  
  public void setBorderStyle(Color color, int width) {
    this.borderColor = color;
    this.borderWidth = width;
    // The empty border of the same width makes getBorder non-null, so the paint code insets
    // everything by width pixels on each side.
    setBorder(BorderFactory.createEmptyBorder(width,width,width,width));
  	}
  
  
  public void setToolTipText(String text) {
    // Only text longer than six characters that begins exactly with uppercase "<HTML>" passes
    // false as the second argument. null clears the tooltip, and everything else passes true.
    if ((text!=null) && (text.length()>6) && (text.substring(0,6).equals("<HTML>"))) super.setToolTipText(UiTheme.internationalizeText2(text, false, false));
    else if (text==null)                                                       super.setToolTipText(null);
    else                                                                       super.setToolTipText(UiTheme.internationalizeText2(text, true, false));
  	}
  
  
  public void update(Graphics g) {
    // super.update paints through the normal path, and paintComponent then draws the background a
    // second time over it.
    super.update(g);
    paintComponent(g);
  	}

  }
