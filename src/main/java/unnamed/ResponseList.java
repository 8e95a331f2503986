package unnamed;

/**
 * Where an application service module puts the responses for its caller (see Logger2.service);
 * no module of this program answers through it.
 */
public interface ResponseList {
}
