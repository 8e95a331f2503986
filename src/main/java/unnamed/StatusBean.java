/*
 * Form bean carrying a status code, a retry count and three boolean flags, with plain getters and
 * setters only. The flags start as false while status and retryCount start null. The STATE
 * constants name values a caller can put in status, but nothing here checks that status holds one
 * of them.
 */
package unnamed;

import org.resilientefforts.struts.StrutsObjectBean;

public class StatusBean extends StrutsObjectBean {

  public static final int STATE_IDLE = 0;
  public static final int STATE_ACTIVE = 1;
  public static final int STATE_CLOSED = 2;


  private Integer status;
  private Integer retryCount;
  private Boolean enabled = new Boolean(false);
  private Boolean visible = new Boolean(false);
  private Boolean locked = new Boolean(false);


  public Integer getStatus() {
    return status;
  }

  public Integer getRetryCount() {
    return retryCount;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public Boolean getVisible() {
    return visible;
  }

  public Boolean getLocked() {
    return locked;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public void setRetryCount(Integer retryCount) {
    this.retryCount = retryCount;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void setVisible(Boolean visible) {
    this.visible = visible;
  }

  public void setLocked(Boolean locked) {
    this.locked = locked;
  }
}
