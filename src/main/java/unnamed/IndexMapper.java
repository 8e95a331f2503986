package unnamed;

/**
 * Turns view coordinates into coordinates of the remote picture (RemoteWindow2 does, by its zoom).
 */
public interface IndexMapper {
  public int toImageX(int viewX);

  public int toImageY(int viewY);
}
