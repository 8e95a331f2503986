/*
 * Pairs a received command id with its decoded payload, which is null when no payload bytes were
 * sent.
 */
package unnamed;

public class ProtocolResponse {
  private int id = -1;
  private Object value = null;

  public ProtocolResponse(int id, Object value) {
    this.id = id;
    this.value = value;
  }

  public int getId() {
    return id;
  }

  public Object getValue() {
    return value;
  }
}
